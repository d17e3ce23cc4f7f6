/*
 * Keeps one lazily created HistoryDatabaseHelper, opened as history.db at version 1 on the
 * application context; close() releases it and clears the singleton, so the next getInstance
 * builds a new helper.
 */
package cc.fenvetia.communitydoctor.database;

import android.content.Context;

/**
 * 扫码历史本地数据库（historyTable）的单例入口
 */
public class ActivityHelper {
    private static ActivityHelper instance;
    private final HistoryDatabaseHelper dbHelper;

    private ActivityHelper(Context context) {
        dbHelper = new HistoryDatabaseHelper(context.getApplicationContext(), "history.db", null, 1);
    }

    public static synchronized ActivityHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityHelper(context);
        }
        return instance;
    }

    /** 关闭数据库，下次 getInstance 重新打开 */
    public void close() {
        // Uses the same class lock as the static synchronized getInstance, so a concurrent call
        // cannot hand out the instance while it is being closed.
        synchronized (ActivityHelper.class) {
            dbHelper.close();
            instance = null;
        }
    }
}
