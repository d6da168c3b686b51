/*
 * Shows and edits the signed-in user's profile inside the account flow. It copies gender, job,
 * birthday, province, city, real-name state, a masked phone and the email from
 * AccountActivity.user into fields, inflates a layout looked up by name, and fills its text views
 * and two spinners. Two background tasks then fetch the zone list and the occupation list. The
 * zone list goes into shared static lists and enables the area picker through a Handler, and the
 * job list rebuilds the job spinner. Spinner and picker callbacks write choices back into the same
 * fields, which the submit button validates and posts in a third task.
 */
package com.evvanor.platform.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvanor.platform.AccountActivity;
import com.evvanor.platform.api.ApiClientAccount;
import com.evvanor.platform.ui.picker.OptionsPickerView;
import com.evvanor.platform.util.DialogHelper;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.ui.ToastUtil;
import com.evvanor.utils.verify.VerifyEmailUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdateView extends BaseAccountView implements View.OnClickListener {
    private LinearLayout areaView; //地区
    private LinearLayout birthdayView; //生日
    private Button updateView; //提交
    public OptionsPickerView pvOptions;
    private DatePickerDialog datePickerDialog;
    private LinearLayout realNmae;
    private LinearLayout bindPhone;
    private LinearLayout bindEmail;
    private Spinner genderSpinner;
    private Spinner jobSpinner;
    private TextView tvZone;
    private TextView tvGender;
    private TextView tvRealname;
    private TextView tvPhone;
    private TextView tvEmail;
    int color = 0x00;

    /**
     * Labels shown by the gender spinner; the spinner position indexes straight into this array,
     * so the chosen label is read back by position.
     */
    private String[] genderItems = null;
    private String[] jobItems = null;
    /**
     * Holds either a code read from the user ("0" or "1") or a label picked in the spinner;
     * onClick turns a label into a code before saving.
     */
    String gender = null;
    /**
     * Holds the saved job or the label picked in the job spinner, which may be the placeholder
     * that onClick rejects.
     */
    String job = null;
    String birthday = null;
    String phoneNumber = null;
    String realNameStatus = null;
    String email = null;
    private String province = null;
    private String city = null;
    private AccountActivity mAccountActivity;
    /**
     * Set while a save request is running so further taps on submit are ignored; cleared in
     * SaveUserInfo.onPostExecute whatever the result.
     */
    private boolean isSending;
    /**
     * Becomes true only after the zone lists reach the picker; until then a tap on the area row
     * shows a loading toast instead of the picker.
     */
    private boolean isArealoaded;


    /**
     * Copies profile values from AccountActivity.user into this view's fields. A null source value
     * leaves its field unchanged, and with no user at all every field keeps its previous value,
     * which on first load is null.
     */
    private void initUserInfo() {
        if (AccountActivity.user != null) {
            if (AccountActivity.user.gender != null) {
                gender = AccountActivity.user.gender;
            }
            if (AccountActivity.user.job != null) {
                job = AccountActivity.user.job;
            }
            if (AccountActivity.user.birthday != null) {
                birthday = AccountActivity.user.birthday;
            }
            if (AccountActivity.user.province != null) {
                province = AccountActivity.user.province;
            }
            if (AccountActivity.user.city != null) {
                city = AccountActivity.user.city;
            }
            // Any status other than 0 counts as verified.
            if (AccountActivity.user.getRealNameStatus() == 0) {
                realNameStatus = "未实名";
            } else {
                realNameStatus = "已实名";
            }
            if (!TextUtils.isEmpty(AccountActivity.user.getMobile())) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(AccountActivity.user.getMobile());
                // Masks the characters at indexes 3 to 6, so 12345678901 becomes 123****8901; the
                // end index is clamped to the length, so a 5-character value becomes its first 3
                // characters plus four asterisks.
                stringBuilder.replace(3, 7, "****");
                phoneNumber = stringBuilder.toString();
            } else {
                phoneNumber = "未绑定手机号";
            }

            if (!TextUtils.isEmpty(AccountActivity.user.getEmail())) {
                email = VerifyEmailUtil.getDisplayEmail(AccountActivity.user.getEmail());
            } else {
                email = "未绑定邮箱";
            }
        }
    }

    /**
     * Only the constructor taking an AccountActivity sets mAccountActivity, which the real-name,
     * phone and email rows use to push their views.
     */
    public UserInfoUpdateView(Context context) {
        super(context);
        init(context, null);
    }

    public UserInfoUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public UserInfoUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    public UserInfoUpdateView(Context context, AccountActivity accountActivity) {
        super(context);
        init(context, accountActivity);
    }

    /**
     * Order matters: initUserInfo runs first because initJobData, initText and initGenderData read
     * the fields it fills, and the layout is inflated before findViewById and the listeners are
     * set.
     */
    private void init(Context context, AccountActivity accountActivity) {
        initUserInfo();
        mAccountActivity = accountActivity;
        // Layout and ids are found by name with getIdentifier at run time, so they must exist
        // under these exact names in the app's package; an unknown name yields id 0.
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("dalvotor_userinfo_update", "layout", getContext().getPackageName()), this);
        updateView = findViewById(getResources().getIdentifier("dalvotor_update", "id", getContext().getPackageName()));
        areaView = findViewById(getResources().getIdentifier("dalvotor_area", "id", getContext().getPackageName()));
        tvZone = findViewById(getResources().getIdentifier("dalvotor_tv_zone", "id", getContext().getPackageName()));
        tvRealname = findViewById(getResources().getIdentifier("dalvotor_tv_realname", "id", getContext().getPackageName()));
        tvPhone = findViewById(getResources().getIdentifier("dalvotor_tv_phone", "id", getContext().getPackageName()));
        tvEmail = findViewById(getResources().getIdentifier("dalvotor_tv_email", "id", getContext().getPackageName()));
        realNmae = findViewById(getResources().getIdentifier("dalvotor_userinfo_realname", "id", getContext().getPackageName()));
        bindPhone = findViewById(getResources().getIdentifier("dalvotor_userinfo_bindphone", "id", getContext().getPackageName()));
        bindEmail = findViewById(getResources().getIdentifier("dalvotor_userinfo_bindemail", "id", getContext().getPackageName()));
        genderSpinner = findViewById(getResources().getIdentifier("dalvotor_gender", "id", getContext().getPackageName()));
        jobSpinner = findViewById(getResources().getIdentifier("dalvotor_job", "id", getContext().getPackageName()));
        updateView.setOnClickListener(this);
        areaView.setOnClickListener(this);
        realNmae.setOnClickListener(this);
        bindPhone.setOnClickListener(this);
        bindEmail.setOnClickListener(this);

        // With a saved job the spinner first holds just that one entry, so it shows the current
        // job until GetJobs replaces the adapter with the full list.
        if (job != null) {
            jobItems = new String[]{job};
            initJobData(jobItems);
        }
        initText();
        initGenderData();
        // Both tasks run off the UI thread and may finish in either order; each one updates only
        // its own part of the view in onPostExecute.
        new GetZone().execute();
        new GetJobs().execute();
        //地区选择器
        pvOptions = new OptionsPickerView<>(getContext());
        pvOptions.setTitle("选择城市");
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                province = "";
                city = "";
                // Positions index provinceItems and cityItems in parallel. City stays empty when the
                // province has no cities.
                province = provinceItems.get(options1).getPickerViewText();
                if (!cityItems.get(options1).isEmpty() && cityItems.get(options1).get(option2) != null) {
                    city = cityItems.get(options1).get(option2).getPickerViewText();
                }
                tvZone.setText(province + city);
            }
        });

    }
    /**
     * Treats "0" like no value: the zone text is left as in the layout when the province is null
     * or "0", and shows only the province when the city is null or "0". The other texts are set
     * only when not null.
     */
    private void initText() {
        if(province != null && !province.equals("0")){
            tvZone.setText(province);
            if(city != null && !city.equals("0")) {
                tvZone.setText(province + city);
            }
        }
        if(realNameStatus != null) {
            tvRealname.setText(realNameStatus);
        }
        if(phoneNumber != null) {
            tvPhone.setText(phoneNumber);
        }
        if(email != null) {
            tvEmail.setText(email);
        }
    }

    /**
     * 校验选择日期
     *
     * @param constellationTime
     */
    private boolean checkData(Date constellationTime) {
        // Returns true only when the given date is strictly earlier than the current moment; the
        // same instant counts as not earlier.
        Date date = new Date();//当前时间
        if (constellationTime.before(date)) {
            LoggerUtil.d("早于今天");
            return true;
        } else {
            LoggerUtil.d("晚于今天");
            return false;
        }
    }

    /**
     * Orders the labels so the saved gender sits at position 0 and is selected by default: code
     * "0" gives [女, 男] and code "1" gives [男, 女]. An empty or other value gives the three-entry
     * list headed by the placeholder, which onClick rejects until a real entry is chosen.
     */
    private void initGenderData() {
        if (!TextUtils.isEmpty(gender)) {
            genderItems = new String[2];
            if (gender.equals("0")) {
                genderItems[0] = "女";
                genderItems[1] = "男";
            } else if (gender.equals("1")) {
                genderItems[0] = "男";
                genderItems[1] = "女";
            } else {
                genderItems = new String[]{"请选择", "男", "女"};
            }
        } else {
            genderItems = new String[]{"请选择", "男", "女"};
        }


        ArrayAdapter arr_adapter = new ArrayAdapter(getContext(), getResources().getIdentifier("dalvotor_gender_item", "layout", getContext().getPackageName()), genderItems);

        arr_adapter.setDropDownViewResource(getResources().getIdentifier("dalvotor_spinner_dropdown_item", "layout", getContext().getPackageName()));
        genderSpinner.setAdapter(arr_adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label, not a code; onClick maps 男 to "1" and 女 to "0" on submit.
                gender = genderItems[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    ArrayAdapter<String> adapterJob;

    /**
     * Replaces the job spinner's adapter. The listener reads the array passed to this call, so the
     * selection always indexes the list currently shown.
     */
    private void initJobData(final String[] jobItems) {
        adapterJob = new ArrayAdapter(getContext(), getResources().getIdentifier("dalvotor_gender_item", "layout", getContext().getPackageName()), jobItems);
        adapterJob.setDropDownViewResource(getResources().getIdentifier("dalvotor_spinner_dropdown_item", "layout", getContext().getPackageName()));
        jobSpinner.setAdapter(adapterJob);
        jobSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                job = jobItems[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == updateView) {
            if (isSending) {
                return;
            }
            // Checks run in order: the send guard, then the placeholder checks, then the gender
            // mapping below.
            if (gender == null || gender.equals("请选择")) {
                ToastUtil.getToastUtil().showToast("请选择性别");
                return;
            }
            if (job == null || job.equals("请选择")) {
                ToastUtil.getToastUtil().showToast("请选择职业");
                return;
            }
            // Codes are accepted as well as labels, so a gender already turned into "1" or "0" by
            // an earlier tap passes again unchanged.
            if (gender.equals("男") || gender.equals("1")) {
                gender = "1";
            } else if (gender.equals("女") || gender.equals("0")) {
                gender = "0";
            } else {
                ToastUtil.getToastUtil().showToast("请选择性别");
                return;
            }
            // Set right before the task starts, so a second tap during the request returns at the
            // guard above.
            isSending = true;
            new SaveUserInfo().execute();
        } else if (v == areaView) {
            if (isArealoaded) {
                pvOptions.show();
            } else {
                ToastUtil.getToastUtil().showToast("数据正在加载");
            }

        } else if (v == tvGender) {

        } else if (v == realNmae) {
            mAccountActivity.accountTitle.setText("实名认证");
            mAccountActivity.pushView2Stack(new RealNameView(getContext(), accountActivity, null));
        } else if (v == bindPhone) {

            // The title depends on whether a phone is already bound, the same check initUserInfo
            // uses for the masked number; BindPhoneView is pushed in both cases.
            if (!TextUtils.isEmpty(AccountActivity.user.getMobile())) {
                mAccountActivity.accountTitle.setText("解绑手机");
            } else {
                mAccountActivity.accountTitle.setText("绑定手机");
            }
            mAccountActivity.pushView2Stack(new BindPhoneView(getContext(), mAccountActivity));
        } else if (v == bindEmail) {

            if(TextUtils.isEmpty(AccountActivity.user.getEmail())) {
                mAccountActivity.accountTitle.setText("绑定邮箱");
            } else {
                mAccountActivity.accountTitle.setText("解绑邮箱");
            }
            mAccountActivity.pushView2Stack(new BindEmailView(getContext(), mAccountActivity));
        }
    }

    /**
     * Re-reads the user and refreshes only the real-name, phone and email texts; zone, gender and
     * job are left as they are. Unlike initText it sets the texts even when the values are null.
     */
    public void RefreshView() {
        initUserInfo();
        tvRealname.setText(realNameStatus);
        tvPhone.setText(phoneNumber);
        tvEmail.setText(email);
    }


    /**
     * Static, so every instance shares them. Invariant: cityItems.get(i) holds the cities of
     * provinceItems.get(i).
     */
    static ArrayList<Zone> provinceItems = new ArrayList<>();
    static ArrayList<ArrayList<Zone>> cityItems = new ArrayList<>();

    /**
     * Picker entry whose name is returned by getPickerViewText; the same type is used for both
     * provinces and cities.
     */
    class Zone {
        public String getPickerViewText() {
            return name;
        }

        String name;
    }

    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the view, so
     * the picker setup runs on that thread.
     */
    private Handler handler = new Handler() {
        // Ignores the message contents; any message means provinceItems and cityItems are filled.
        public void handleMessage(Message msg) {
            pvOptions.setPicker(provinceItems, cityItems, true);
            pvOptions.setCyclic(true, true, true);
            //设置默认选中的三级项目
            pvOptions.setSelectOptions(0, 0, 0);
            isArealoaded = true;
        }
    };

    /**
     * Formats a date as four-digit year, two-digit month and two-digit day joined by hyphens,
     * using the default locale.
     */
    public String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    class GetZone extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The fetch and parseJsonData both run on the background thread; a null result is
            // reported as a load error in onPostExecute.
            String data = ApiClientAccount.getInstance(getContext()).getZone();
            return ApiClientAccount.getInstance(getContext()).parseJsonData(data);
        }

        @Override
        protected void onPostExecute(String result) {
            // On an error isArealoaded stays false, so this view's area row keeps showing the
            // loading toast.
            if (result == null) {
                ToastUtil.getToastUtil().showToast("获取地区列表出错");
            } else {
                try {
                    // Expects an array of objects, each with a province string and an optional
                    // city array of strings, such as {"province":"A","city":["B","C"]}. A parse
                    // error stops before the shared lists are cleared, so they keep their previous
                    // contents.
                    JSONArray response = new JSONArray(result);
                    ArrayList<Zone> singleZones = new ArrayList<>();
                    ArrayList<ArrayList<Zone>> provincesAndCities = new ArrayList<>();

                    for (int i = 0; i < response.length(); i++) {
                        StringBuffer sb = new StringBuffer();
                        JSONObject zoneJson = response.getJSONObject(i);
                        String province = zoneJson.getString("province");
                        sb.append("province:" + province);
                        Zone item = new Zone();
                        item.name = province;

                        if (zoneJson.has("city")) {
                            ArrayList<Zone> cities = new ArrayList<>();
                            JSONArray cityArray = zoneJson.getJSONArray("city");
                            for (int j = 0; j < cityArray.length(); j++) {
                                String city = cityArray.getString(j);
                                Zone zoneItem = new Zone();
                                zoneItem.name = city;
                                cities.add(zoneItem);
                            }
                            provincesAndCities.add(cities);
                        } else {
                            // An empty list keeps cityItems aligned with provinceItems for provinces
                            // without cities.
                            provincesAndCities.add(new ArrayList<Zone>());
                            sb.append("\t sub province:" + province);
                        }
                        singleZones.add(item);
                    }
                    // Replaces the shared lists, so a view loaded again does not list each zone twice.
                    provinceItems.clear();
                    cityItems.clear();
                    provinceItems.addAll(singleZones);
                    cityItems.addAll(provincesAndCities);
                    // Hands off to the handler, which fills the picker and enables the area row.
                    handler.sendEmptyMessage(291);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    class GetJobs extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String data = ApiClientAccount.getInstance(getContext()).getOccupation();
            return ApiClientAccount.getInstance(getContext()).parseJsonData(data);
        }

        @Override
        protected void onPostExecute(String result) {
            if(result == null) {
                ToastUtil.getToastUtil().showToast("获取职业列表出错");
            } else {
                try {
                    JSONArray response = new JSONArray(result);
                    // Without a saved job the placeholder goes first, so [A, B] becomes [请选择, A,
                    // B] and the user must pick an entry.
                    if (TextUtils.isEmpty(job)) {
                    jobItems = new String[response.length() + 1];
                    jobItems[0] = "请选择";
                    for (int i = 0; i < response.length(); i++) {
                        jobItems[i + 1] = response.getString(i);
                    }
                } else {
                        jobItems = new String[response.length()];
                        for (int i = 0; i < response.length(); i++) {
                            jobItems[i] = response.getString(i);
                        }
                        // Swaps the saved job into position 0 so the spinner shows it by default.
                        // With [A, B, C] and job C, the result is [C, B, A]. If the job appears
                        // more than once, the last match is used. A job missing from the list
                        // takes position 0.
                        String tmp = job;
                        int tmpPosition = 0;
                        for (int i = 0; i < jobItems.length; i++) {
                            if(jobItems[i].equals(job)) {
                                tmp = jobItems[0];
                                tmpPosition = i;
                            }
                        }
                        jobItems[0] = job;
                        jobItems[tmpPosition] = tmp;
                    }
                    if (jobItems != null && jobItems.length > 0) {
                        initJobData(jobItems);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class SaveUserInfo extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in loadDialog so onPostExecute can dismiss it.
            loadDialog = DialogHelper.showProgress(getContext(), "", false);
            loadDialog.show();
        }


        @Override
        protected String doInBackground(Void... params) {
            // Sends the current field values: province and city from the user or the picker, the
            // gender code set in onClick, and the job string.
            return ApiClientAccount.getInstance(getContext()).updateInfo(province, city, gender, job);
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadDialog != null) {
                loadDialog.dismiss();
            }
            // Cleared before the result is checked, so every outcome, including a null result or
            // bad JSON, allows another submit.
            isSending = false;
            if (result == null) {
                showSaveUserinfoErr();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-zero code shows the server's msg and then the save error; code 0 shows
                    // the success dialog, and dismissing it pops this view off the activity's
                    // stack.
                    if (jsonObject.getInt("code") != 0) {
                        ToastUtil.getToastUtil().showToast(jsonObject.getString("msg"));
                        showSaveUserinfoErr();
                        return;
                    } else {
                        showSaveUserinfoOk(new HintDialogCallback() {
                            @Override
                            public void dismiss() {
                                accountActivity.popViewFromStack();
                            }
                        });

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
