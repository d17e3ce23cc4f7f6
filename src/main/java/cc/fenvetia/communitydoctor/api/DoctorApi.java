/*
 * Wraps the app's server endpoints as one shared object that posts JSON bodies over a single
 * OkHttp client. Each public request method packs its arguments into a JSONObject, turns it into a
 * UTF-8 JSON body and passes it with a fixed endpoint to enqueue. enqueue shows a loading dialog,
 * sends the call asynchronously and reports back through ResultCallback on the main thread. The
 * client is built once in the constructor by createClient, which sets timeouts, an optional
 * host-rewriting interceptor and an SSL socket factory. Callers go through getInstance, so every
 * request shares that client and the main-thread handler.
 */
package cc.fenvetia.communitydoctor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.fenvetia.communitydoctor.CustomUi.LoadingDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.entity.UserEntity;
import cc.fenvetia.communitydoctor.util.CommonUtils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the server API, done through a singleton.
 */
public class DoctorApi {

    /**
     * Filled lazily by getInstance and null until its first call.
     */
    private static DoctorApi instance;

    /**
     * Content type for every request body; the charset parameter makes RequestBody.create encode
     * the JSON text as UTF-8.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Bound to the main looper so that results, dialog dismissal and toasts run on the UI thread
     * rather than on OkHttp's worker threads.
     */
    public final Handler mainHandler;

    /**
     * Shared by every request, so connections, timeouts and the SSL setup from createClient are
     * reused across calls.
     */
    public final OkHttpClient client;

    /**
     * Receives either the raw response text with isSuccess true, or an exception message (which
     * may be null) with isSuccess false; enqueue always invokes it on the main thread.
     */
    public interface ResultCallback {
        void onResult(String result, Boolean isSuccess);
    }

    // singleton
    public static DoctorApi getInstance() {
        // The outer check skips locking once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from each building its own client.
        if (instance == null) {
            synchronized (DoctorApi.class) {
                if (instance == null) {
                    instance = new DoctorApi();
                }
            }
        }

        return instance;
    }

    /**
     * Private, so the only instance comes from getInstance; Looper.getMainLooper is available from
     * any thread, so the first call may come from any thread.
     */
    private DoctorApi() {
        client = createClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posts body to url and routes the outcome to callback. Transport errors and body-read errors
     * give isSuccess false; any response whose body could be read gives its text with isSuccess
     * true, whatever the HTTP status. The loading dialog is dismissed on both paths.
     */
    public void enqueue(Context context, String url, RequestBody body, final ResultCallback callback) {
        // The SoftReference is read back at once, so safeContext is the passed context itself and
        // is null only when context is null; in that case nothing is sent and the callback is
        // never called.
        Context safeContext = new SoftReference<>(context).get();
        if (safeContext == null) {
            return;
        }
        // Shown before the call is queued so progress is visible for the whole request; both
        // completion paths below dismiss it.
        final LoadingDialog loadingDialog = new LoadingDialog(safeContext);
        loadingDialog.show();
        Request request = new Request.Builder().url(url).post(body).build();

        // enqueue returns at once; OkHttp runs the callback below on one of its own threads, not
        // on the caller's.
        DoctorApi.getInstance().client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Everything that touches the dialog, the toast or the caller's UI is posted to
                // the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The unnetwork string is shown as a toast on every failure, in addition
                        // to the message passed to the callback, and the application context is
                        // used for the toast.
                        CommonUtils.showToastThrottled(safeContext.getApplicationContext(), safeContext.getString(R.string.unnetwork));
                        // Passes the exception text so callers can tell failures apart; even a
                        // non-null exception may carry a null message.
                        if (e != null) {
                            callback.onResult(e.getMessage(), false);
                        } else {
                            callback.onResult(null, false);
                        }
                    }
                });
            }

            // Reached for every HTTP status, so a 404 or 500 body also arrives with isSuccess
            // true; callers must inspect the content to spot server-side errors.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String content;
                try {
                    // string() reads the whole body into memory and closes it; a connection
                    // dropped partway through the body surfaces here as an IOException.
                    content = response.body().string();
                } catch (IOException e) {
                    // Reusing onFailure keeps a single failure path: the dialog is dismissed, the
                    // toast is shown and the callback gets false.
                    onFailure(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the callback runs, so the caller's handling starts with
                        // the dialog already gone.
                        loadingDialog.dismiss();
                        if (content != null)
                            callback.onResult(content, true);
                    }
                });
            }
        });
    }

    /**
     * Query the security information for the drug by using id of the drug carrier.
     *
     * @param context  Context
     * @param bc_id    The id of the drug carrier.
     * @param callback ResultCallback
     */
    public void queryDrug(Context context, String token, String bc_id, String latitude, String longitude, final ResultCallback callback) {
        // Every request builder below follows this pattern. org.json removes a key when its value
        // is null, so a null argument is left out of the body rather than sent as JSON null. The
        // JSONException catch only prints, and the body is still built from whatever was put
        // before the failure.
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", token);
            // Latitude and longitude travel as strings, exactly as the caller formatted them.
            params.put("lat", latitude);
            params.put("lon", longitude);
            params.put("drug_code", bc_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: token "t", latitude "30.1", longitude "120.2" and bc_id "X1" give a body
        // holding private_token "t", lat "30.1", lon "120.2" and drug_code "X1".
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/drugs/query.json", body, callback);
    }

    /**
     * Query the basic information of user by using the code of the vaccine.
     *
     * @param context  Context
     * @param code     code
     * @param callback ResultCallback
     */
    public void findPatient(Context context, String privateToken, String code, final ResultCallback callback) {
        // The vaccination code is the only lookup key besides the token; whatever the server
        // returns reaches the callback as raw text.
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", privateToken);
            params.put("vaccinate_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/vaccinates/find_patient.json", body, callback);
    }

    /**
     * 最近20条扫码历史
     */
    public void getScannedHistory(Context context, String privateToken, String code, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", privateToken);
            // Sent as a JSON number, unlike the string slice value in the score history requests.
            params.put("the_latest", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        // getInstance returns this same object, so this follows the same path as the direct
        // enqueue calls in the other methods.
        DoctorApi.getInstance().enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/drugs/scanned_history.json", body, callback);

    }


    /**
     * Doctor Login
     *
     * @param context  Context
     * @param phone    Phone Number
     * @param password Password
     * @param callback ResultCallback
     */
    public void login(Context context, String phone, String password, final ResultCallback callback) {
        // One of the few requests without a private_token; phone and password alone form the body.
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/login.json", body, callback);
    }

    /**
     * Send sms verification code
     *
     * @param context  Context
     * @param phone    Phone Number
     * @param callback ResultCallback
     */
    public void sendSmsCaptcha(Context context, String code, String phone, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The phone is the only field put into this body.
            params.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/send_sms_captcha.json", body, callback);
    }

    /**
     * 注册
     *
     * @param context  Context
     * @param phone    Phone number
     * @param password Password
     * @param sms_captcha SMS verification code
     * @param callback ResultCallback
     */
    public void patientSignUp(Context context, String phone, String password, String sms_captcha, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // Same three fields as recoverPassword, but posted to the sign-up endpoint.
            params.put("phone", phone);
            params.put("password", password);
            params.put("sms_captcha", sms_captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/patient_sign_up.json", body, callback);
    }


    /**
     * 找回密码
     *
     * @param context  Context
     * @param phone    Phone Number
     * @param code     SMS verification code
     * @param password Password
     * @param callback ResultCallback
     */
    public void recoverPassword(Context context, String phone, String code, String password, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            params.put("password", password);
            // The code argument is sent under the key sms_captcha, matching the sign-up request.
            params.put("sms_captcha", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/recover_password.json", body, callback);
    }


    /**
     * Submit the content of the feedback.
     *
     * @param context      Context
     * @param content      Content
     * @param private_token Private token
     * @param callback     ResultCallback
     */
    public void createFeedback(Context context, String content, String private_token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The content is sent as given: an empty string still produces a request, while null
            // drops the key.
            params.put("private_token", private_token);
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/create_feedback.json", body, callback);
    }

    /**
     * Change password.
     *
     * @param context          Context
     * @param privateToken     Private token
     * @param originalPassword Original password
     * @param newPassword      New password
     * @param callback         ResultCallback
     */
    public void changePassword(Context context, String privateToken, String originalPassword, String newPassword, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The old and new passwords are sent together with the token in one request.
            params.put("private_token", privateToken);
            params.put("original_password", originalPassword);
            params.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/change_password.json", body, callback);
    }

    /**
     * Update the avatar url.
     *
     * @param context      Context
     * @param private_token Private token
     * @param avatar_url   Avatar url
     * @param callback     ResultCallback
     */
    public void updateAvatar(Context context, String private_token, String avatar_url, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // No image data is sent here, only the URL text.
            params.put("private_token", private_token);
            params.put("avatar_url", avatar_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/update_avatar.json", body, callback);
    }

    /**
     * Update the basic information of the user; only changed fields are sent.
     *
     * @param context   Context
     * @param userEntity User entity
     * @param nickname  Nickname
     * @param real_name Real name
     * @param sex       User sex
     * @param district_id  District id
     * @param birthday  User birthday
     * @param callback  ResultCallback
     */
    public void updateInfo(Context context, UserEntity userEntity, String nickname, String real_name, String sex, String district_id, String birthday, final ResultCallback callback) {
        // Passes the stored resident number as the new value, so the comparison in the full
        // overload always finds it unchanged and this overload never sends that field.
        updateInfo(context, userEntity, nickname, real_name, sex, district_id, birthday, userEntity.user.resident_number, callback);
    }

    /** As above, with the resident (ID card) number, sent when changed. */
    public void updateInfo(Context context, UserEntity userEntity, String nickname, String real_name, String sex, String district_id, String birthday, String resident_number, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The token is always sent; every other field is added only when it differs from the
            // copy held in userEntity.user.
            params.put("private_token", userEntity.user.private_token);
            // TextUtils.equals treats two nulls as equal and null versus text as different. For
            // example, stored "Li" and argument "Li" leave nickname out, while "Lee" adds it; if
            // nothing changed, the body holds the token alone.
            if (!TextUtils.equals(userEntity.user.nickname, nickname)) { // 如果昵称有所更改,
                params.put("nickname", nickname);
            }
            if (!TextUtils.equals(userEntity.user.real_name, real_name)) { // 如果真实姓名有所更改
                params.put("real_name", real_name);
            }
            if (!TextUtils.equals(userEntity.user.sex, sex)) { // 如果有更改性别
                params.put("sex", sex);
            }
            if (!TextUtils.equals(userEntity.user.birthday, birthday)) { // 如果有更改生日
                params.put("birthday", birthday);
            }
            // The district_id argument is compared with the stored district field and sent under
            // the district_id key.
            if (!TextUtils.equals(userEntity.user.district, district_id)) { // 如果有更改地址
                params.put("district_id", district_id);
            }
            // Same rule for the resident number; through the shorter overload this check never
            // passes.
            if (!TextUtils.equals(userEntity.user.resident_number, resident_number)) {
                params.put("resident_number", resident_number);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/update_info.json", body, callback);
    }

    /**
     * Query the information of one friend.
     *
     * @param context       Context
     * @param private_token Private token
     * @param friend_app_id Friend's app id.
     * @param callback      ResultCallback
     */
    public void getOneFriendInfo(Context context, String private_token, String friend_app_id, final ResultCallback callback) {
        // Sends a single friend id; getFriendsInfo below is the form that takes a list.
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", private_token);
            params.put("friend_app_id", friend_app_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/messages/get_one_friend_info.json", body, callback);
    }

    /**
     * Find friends.
     *
     * @param context       Context
     * @param private_token Private token
     * @param keyword       Search keyword
     * @param begin         From this postion
     * @param end           To this postion
     * @param callback      ResultCallback
     */
    public void findFriends(Context context, String private_token, String keyword, int begin, int end, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", private_token);
            params.put("keyword", keyword);
            // begin and end go as JSON numbers, unlike the string begin and end in the district
            // requests.
            params.put("begin", begin);
            params.put("end", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/messages/find_friends.json", body, callback);
    }

    /**
     * Get the friends information.
     *
     * @param context         Context
     * @param private_token   Private token
     * @param friendAppIdList ArrayList<String> object.The friend's app id list
     * @param callback        ResultCallback
     */
    public void getFriendsInfo(Context context, String private_token, ArrayList<String> friendAppIdList, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", private_token);
            JSONArray friend_app_id_array = new JSONArray();
            // friendAppIdList must not be null, because the loop dereferences it. An empty list
            // sends an empty friend_app_id_array, and duplicates are sent as they are.
            for (String friendAppId : friendAppIdList) {
                friend_app_id_array.put(friendAppId);
            }
            params.put("friend_app_id_array", friend_app_id_array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/messages/get_friends_info.json", body, callback);
    }

    /**
     * Share scores to another user.
     *
     * @param context          Context
     * @param private_token    Private token
     * @param recipient_app_id The recipient's app id.
     * @param callback         ResultCallback
     */
    public void shareScore(Context context, String private_token, String recipient_app_id, String score, String comment, String drug_res_code, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", private_token);
            params.put("recipient_app_id", recipient_app_id);
            // score is sent as a string, not a number, alongside comment and drug_res_code.
            params.put("score", score);
            params.put("comment", comment);
            params.put("drug_res_code", drug_res_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/scores/share.json", body, callback);
    }

    /**
     * Get the history of scores given to others.
     *
     * @param context        Context
     * @param page_separator Page separator
     * @param private_token  Private token
     * @param callback       ResultCallback
     */
    public void getGivesHistory(Context context, String page_separator, String private_token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", private_token);
            params.put("page_separator", page_separator);
            // The page size is the string "4", the same in both score history requests;
            // page_separator is passed through unchanged from the caller.
            params.put("slice", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/scores/gives_history.json", body, callback);
    }

    /**
     * Get the history of scores received from others.
     *
     * @param context        Context
     * @param page_separator Page separator
     * @param private_token  Private token
     * @param callback       ResultCallback
     */
    public void getRecipientsHistory(Context context, String page_separator, String private_token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", private_token);
            params.put("page_separator", page_separator);
            // Same paging fields as getGivesHistory; only the endpoint differs.
            params.put("slice", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/scores/recipients_history.json", body, callback);
    }

    /**
     * Delete one shared history item.
     *
     * @param context       Context
     * @param private_token Private token
     * @param score_id      Score_id
     * @param callback      ResultCallback
     */
    public void deleteShared(Context context, String private_token, String score_id, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", private_token);
            // The score id is sent under the plain key id.
            params.put("id", score_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/scores/delete_shared.json", body, callback);
    }

    /**
     * Get the total credits of the current user.
     *
     * @param context       Context
     * @param private_token Private token
     * @param callback      ResultCallback
     */
    public void getCredit(Context context, String private_token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The token is the whole body.
            params.put("private_token", private_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/get_credit.json", body, callback);
    }


    /**
     * 查询省的名称列表
     */
    public void getAllProvinces(Context context, String begin, String end, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // Paging bounds are strings here, unlike the integer begin and end in findFriends.
            params.put("begin", begin);
            params.put("end", end);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body=RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/districts/get_all_provinces.json", body, callback);
    }

    /**
     * 查询市县的名称列表
     */
    public void getDistricts(Context context, String district_id,String begin,String end, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The caller's district_id is sent as parent_district_id, together with the same
            // string paging bounds as getAllProvinces.
            params.put("parent_district_id", district_id);
            params.put("begin", begin);
            params.put("end", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body=RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/districts/get_districts.json", body, callback);
    }

    /**
     * 欢迎
     */
    public void welcome(Context context, String private_token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The token is the whole body.
            params.put("private_token", private_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body=RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/users/welcome.json", body, callback);
    }

    /**
     * 积分历史
     */
    public void getCreditHistories(Context context,String private_token,String category, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", private_token);
            // A null or empty category leaves the key out, so the body then holds the token alone.
            if(!TextUtils.isEmpty(category))
            params.put("category",category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body=RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/credit_histories.json", body, callback);
    }

    /**
     * 根据药品码查询历史
     */
    public void queryOnHistory(Context context,String private_token,String drug_code, final ResultCallback callback){
        JSONObject params = new JSONObject();
        try {
            params.put("private_token", private_token);
            // Same rule: drug_code is added only when it is non-empty.
            if(!TextUtils.isEmpty(drug_code))
                params.put("drug_code", drug_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body=RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/drugs/query_on_history.json", body, callback);
    }

    /**
     * 商城
     */
    public void shoppingMall(Context context, String private_token, final ResultCallback callback){
        JSONObject params=new JSONObject();
        try {
            // Only the token is sent.
            params.put("private_token", private_token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body=RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/products/shopping_mall.json", body, callback);
    }
    /**
     * 获取商品详情参数
     */
    public void showProductDetail(Context context, int product_id, int product_spec_id, final ResultCallback callback){
        JSONObject params=new JSONObject();
        try {
            params.put("product_id", product_id);
            // Any negative product_spec_id, such as -1, leaves the key out; 0 and above are sent,
            // so 0 counts as a real spec id. No private_token goes with this request.
            if(product_spec_id>-1)
                params.put("product_spec_id", product_spec_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body=RequestBody.create(JSON_TYPE, params.toString());
        enqueue(context, "https://api.clinic-app.example/doctor/mapp/v1/products/show_product_detail.json", body, callback);
    }

    /**
     * Called once from the constructor; the result becomes the single client behind every request.
     */
    public OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connect and read are each limited to 10 seconds; the write timeout keeps the OkHttp
        // default.
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        // 设置了系统属性 api.base 时，所有请求改发到该地址（路径和参数不变）
        String base = System.getProperty("api.base");
        // An unset or empty property adds no interceptor, so requests go to the hosts written in
        // each method.
        if (!TextUtils.isEmpty(base)) {
            // HttpUrl.get throws IllegalArgumentException for a base that is not a valid http or
            // https URL; that exception escapes createClient, the constructor and the first
            // getInstance call.
            final HttpUrl baseUrl = HttpUrl.get(base);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Only scheme, host and port are replaced; a base with no explicit port gets
                    // its scheme's default, for example 443 for https.
                    HttpUrl url = request.url().newBuilder().scheme(baseUrl.scheme())
                            .host(baseUrl.host()).port(baseUrl.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }

        try {
            // The socket factory comes from the SSLContext that SslContextFactory builds from the
            // certificate it opens. Application interceptors run before connecting, so rewritten
            // hosts use this same SSL setup.
            builder.sslSocketFactory(SslContextFactory.createSslContext(SslContextFactory.openCertificate())
                    .getSocketFactory());
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegates to OkHttp's standard hostname check, so the server certificate
                    // must still match the requested host name.
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
        } catch (Exception e) {
            // If building the SSL context throws, the error is only printed and neither setting is
            // applied, so the client is built with OkHttp's default socket factory and hostname
            // check.
            e.printStackTrace();
        }


        return builder.build();
    }
}
