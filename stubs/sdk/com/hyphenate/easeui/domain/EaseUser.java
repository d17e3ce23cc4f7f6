// Stand-in for EaseUI's EaseUser: a chat user and the profile the app keeps with it.
package com.hyphenate.easeui.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.easeui.utils.EaseCommonUtils;

public class EaseUser implements Parcelable {
    public String app_id, nickname, avatar, json, birthday, real_name, sex, district,
            doctor_title, doctor_department, doctor_hospital;
    public int is_doctor, is_patient, is_promoter;
    private String initialLetter;

    public EaseUser(String username) {
        app_id = username;
    }

    /** The nickname, or the user name when there is none. */
    public String getNickname() {
        return nickname != null ? nickname : app_id;
    }

    public String getInitialLetter() {
        if (initialLetter == null) {
            EaseCommonUtils.setUserInitialLetter(this);
        }
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeStringArray(new String[]{app_id, nickname, avatar, json, birthday, real_name, sex, district,
                doctor_title, doctor_department, doctor_hospital, initialLetter});
        p.writeIntArray(new int[]{is_doctor, is_patient, is_promoter});
    }

    public static final Creator<EaseUser> CREATOR = new Creator<EaseUser>() {
        @Override
        public EaseUser createFromParcel(Parcel p) {
            String[] s = p.createStringArray();
            int[] i = p.createIntArray();
            EaseUser u = new EaseUser(s[0]);
            u.nickname = s[1];
            u.avatar = s[2];
            u.json = s[3];
            u.birthday = s[4];
            u.real_name = s[5];
            u.sex = s[6];
            u.district = s[7];
            u.doctor_title = s[8];
            u.doctor_department = s[9];
            u.doctor_hospital = s[10];
            u.initialLetter = s[11];
            u.is_doctor = i[0];
            u.is_patient = i[1];
            u.is_promoter = i[2];
            return u;
        }

        @Override
        public EaseUser[] newArray(int size) {
            return new EaseUser[size];
        }
    };
}
