/*
 * Screen for writing and submitting an online question, with an optional category and an optional
 * target doctor. On creation it starts a background task that fetches the categories; checking the
 * doctor box fetches the doctor list if it is not loaded yet. Each background request reports back
 * only by posting a numeric code to mHandler, which runs on the main thread, fills a spinner or
 * shows a tip, and after a successful submit opens the question list and finishes. Spinner
 * callbacks store the chosen ids in fields that onClick reads when it builds the OnlineFaq.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.team.child.LBSApplication;
import com.team.child.logic.OnlineFaqService;
import com.team.child.logic.RegionDiagResourceServices;
import com.team.child.model.DoctorInfo;
import com.team.child.model.OnlineFaq;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AddOnlineFaqActivity extends Activity implements View.OnClickListener
{
    /**
     * Number of content characters kept in the generated title before "......" is appended.
     */
    private static final int TITLE_LEN = 10;
    
    private EditText etContent;
    private CheckBox cbDoctor;
    private Spinner spFaqType, spDoctor;
    private LinearLayout llOlfaqSubmit;
    
    /**
     * Category name to numeric id, filled by the "type" task; its keys become the spinner labels
     * and are looked up again on selection.
     */
    private Map<String, Integer> faqTypes = null;
    /**
     * Filled by the "doctor" task and sorted in place by getDoctors, so list positions match
     * doctor spinner positions.
     */
    private List<DoctorInfo> doctors = null;
    /**
     * Passed as a string to both list services and parsed as an int for the question's uid.
     */
    private String uid;
    
    private ProgressDialog proDialog;
    
    private int faqTypeId = 0; // 问题类型纯数字标识；如果为0，则用户没有指定问题分类
    /**
     * Only sent when the doctor spinner is clickable; otherwise onClick sends -1 whatever this
     * holds.
     */
    private int selectDoctorId = -1; // 选择提问医生id，如果没有提问具体医生，则为-1
    /**
     * Stays 0 until the category spinner reports a selection, so a question submitted before
     * categories load carries type 0.
     */
    private int selectedTypeId = 0; // 用户没有指定问题分类时，选择的分类标识
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinefaq_add);
        
        etContent = (EditText) findViewById(R.id.etFaqContent);
        
        cbDoctor = (CheckBox) findViewById(R.id.cbDoctor);
        spDoctor = (Spinner) findViewById(R.id.spDoctors);
        // The spinner's clickable state mirrors this checkbox, and onClick uses that state to
        // decide whether a doctor was chosen.
        cbDoctor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton checkbox, boolean checked)
            {
                if(checked)
                {
                    spDoctor.setClickable(true);
                    // An empty result leaves the list empty, so checking the box again repeats the
                    // request.
                    if(null == doctors || doctors.isEmpty()) // 如果医生信息还没有加载，则现在加载
                    {
                        new AddOnlineFaqTask().execute("doctor");
                    }
                }
                else
                {
                    spDoctor.setClickable(false);
                }
            }
        });
        
        ImageView pre = (ImageView) findViewById(R.id.addolfaqpre);
        pre.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddOnlineFaqActivity.this.finish();
            }
        });
        
        spFaqType = (Spinner) findViewById(R.id.spTypes);
        
        llOlfaqSubmit = (LinearLayout) findViewById(R.id.llOlfaqSubmit);
        llOlfaqSubmit.setOnClickListener(this);
        
        // Read before the category task starts because that task sends it to listTypes.
        this.uid = LBSApplication.getApplication().getUid();
        LinearLayout llSptypes = (LinearLayout) findViewById(R.id.llSptypes);
        // With faqTypeId at its initial 0 the category row is shown and categories are requested;
        // a non-zero id would hide the row and be used directly as the type.
        if(faqTypeId == 0)
        {
            llSptypes.setVisibility(View.VISIBLE);
            if(faqTypeId == 0)
            { // 获取问题分类信息
                new AddOnlineFaqTask().execute("type");
            }
        }
        else
        {
            llSptypes.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.llOlfaqSubmit:
                String content = etContent.getText().toString();
                // Only an empty string is rejected; content made only of spaces passes.
                if(null == content || "".equals(content))
                {
                    Tips.tip(this, "请输入问题内容！");
                    return;
                }
                
                OnlineFaq onlinefaq = new OnlineFaq();
                // Example: 15 characters of content give the first 10 plus "......"; exactly 10
                // characters are used unchanged.
                if(content.length() > TITLE_LEN)
                {
                    onlinefaq.setTitle(content.substring(0, TITLE_LEN) + "......");
                }
                else
                {
                    onlinefaq.setTitle(content);
                }
                onlinefaq.setContent(content);
                if(faqTypeId == 0)
                {
                    onlinefaq.setType(selectedTypeId);
                }
                else
                {
                    onlinefaq.setType(faqTypeId);
                }
                onlinefaq.setUid(Integer.parseInt(uid));
                // An unchecked box always sends -1, even if a doctor was picked while it was
                // checked.
                if(spDoctor.isClickable())
                {
                    onlinefaq.setDoctorId(selectDoctorId);
                }
                else
                {
                    onlinefaq.setDoctorId(-1);
                }
                // The dialog is closed by mHandler when the task posts its result code.
                showProDlg();
                new AddOnlineFaqTask().execute("add", onlinefaq);
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Finishes on the first back press only; repeats from a held key are ignored here.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finish();
        }
        return false;
    }
    
    private List<String> getFaqTypes()
    {
        List<String> list = new ArrayList<String>();
        // Sorting a copy of the entries leaves faqTypes itself unchanged.
        List<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(faqTypes.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, Integer>>()
        {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2)
            {
                // Orders categories by ascending id; for example {"B"=2, "A"=1} yields ["A", "B"].
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        
        for(Map.Entry<String, Integer> entry : entryList)
        {
            list.add(entry.getKey());
        }
        return list;
    }
    
    /**
     * 设置提问指定医生的医生列表
     */
    private List<String> getDoctors()
    {
        // Sorting the shared list in place by hospital name keeps spinner positions and doctors
        // indexes equal for the selection listener in initDoctors.
        if(doctors != null && doctors.size() > 0)
        {
            Collections.sort(doctors, new Comparator<DoctorInfo>()
            {
                @Override
                public int compare(DoctorInfo o1, DoctorInfo o2)
                {
                    return o1.getHospital().compareTo(o2.getHospital());
                }
            });
        }
        
        List<String> list = new ArrayList<String>();
        for(DoctorInfo doctor : doctors)
        {
            // Each label is name, hospital, department and job title joined by single spaces.
            list.add(doctor.getName() + " " + doctor.getHospital() + " " + doctor.getDept() + " "
                    + doctor.getJobTitle());
        }
        return list;
    }
    
    private void initFaqType()
    {
        // Built from getFaqTypes, so the labels are the map keys in id order.
        ArrayAdapter<String> faqAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getFaqTypes());
        faqAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFaqType.setAdapter(faqAdapter);
        spFaqType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long id)
            {
                // Get selected row
                String name = (String) spinner.getItemAtPosition(position);
                // The label always exists as a key because the adapter was built from faqTypes'
                // keys.
                selectedTypeId = faqTypes.get(name);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }
    
    private void initDoctors()
    {
        // The list is sorted before the adapter is created, so the adapter and doctors share one
        // order.
        ArrayAdapter<String> doctorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getDoctors());
        doctorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDoctor.setAdapter(doctorAdapter);
        spDoctor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long id)
            {
                // Position indexes doctors directly, which relies on the sort done in getDoctors.
                selectDoctorId = doctors.get(position).getId();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }
    
    /**
     * Takes an operation name as its first parameter ("add", "type" or "doctor") and, for "add",
     * the OnlineFaq as the second; results reach the screen only through mHandler codes, and the
     * return value is always null.
     */
    class AddOnlineFaqTask extends AsyncTask<Object, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Object... params)
        {
            try
            {
                String method = (String) params[0];
                // An unrecognised name matches no branch and posts no message.
                if("add".equals(method))
                {
                    OnlineFaq faq = (OnlineFaq) params[1];
                    OnlineFaqService faqService = new OnlineFaqService();
                    boolean result = faqService.add(faq);
                    if(result)
                    {
                        mHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(2);
                    }
                }
                else if("type".equals(method))
                {
                    OnlineFaqService faqService = new OnlineFaqService();
                    // Assigned on the background thread; the main thread reads it only after code
                    // 3 arrives.
                    faqTypes = faqService.listTypes(uid);
                    if(null == faqTypes || faqTypes.isEmpty())
                    {
                        mHandler.sendEmptyMessage(4);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(3);
                    }
                }
                else if("doctor".equals(method))
                {
                    RegionDiagResourceServices service = new RegionDiagResourceServices();
                    // Assigned here on the background thread and read by initDoctors after code 5
                    // is handled.
                    doctors = service.listDoctors(uid);
                    if(doctors != null && doctors.size() > 0)
                    {
                        mHandler.sendEmptyMessage(5);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(6);
                    }
                }
            }
            catch(Exception e)
            {
                // Any exception, including a wrong parameter type in the casts above, is reported
                // as code 0.
                mHandler.sendEmptyMessage(0);
            }
            
            return null;
        }
        
    }
    
    /**
     * Codes: 0 communication error, 1 and 2 submit success and failure, 3 and 4 categories loaded
     * or none, 5 and 6 doctors loaded or none.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Runs for every code, including category and doctor loads that opened no dialog;
            // closeProDlg does nothing when none was shown.
            closeProDlg();
            switch(msg.what)
            {
                case 0:
                    Tips.tip(AddOnlineFaqActivity.this, "通讯异常！");
                    break;
                case 1:
                    Tips.tip(AddOnlineFaqActivity.this, "提交成功，请等待医生答复！");
                    Intent intent = new Intent();
                    intent.setClass(AddOnlineFaqActivity.this, OnlineFaqActivity.class);
                    intent.putExtra("params", "0");
                    intent.putExtra("pre", 6);
                    startActivity(intent);
                    // Finishing removes the filled-in form from the back stack after the list
                    // screen opens.
                    finish();
                    break;
                case 2:
                    Tips.tip(AddOnlineFaqActivity.this, "提交失败，请重试！");
                    break;
                case 3:
                    initFaqType();
                    break;
                case 4:
                    Tips.tip(AddOnlineFaqActivity.this, "找不到任何问题分类！");
                    break;
                case 5:
                    initDoctors();
                    break;
                case 6:
                    Tips.tip(AddOnlineFaqActivity.this, "找不到任何医生！");
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * 显示进度
     */
    private void showProDlg()
    {
        // Closing first keeps repeated submits from stacking dialogs; the last argument lets the
        // user cancel the dialog.
        closeProDlg();
        proDialog = ProgressDialog.show(AddOnlineFaqActivity.this, getString(R.string.loading_title),
                getString(R.string.loading_content_opera), true, true);
    }
    
    /**
     * 结束进度条
     */
    private void closeProDlg()
    {
        // Does nothing until a dialog has been shown; the reference is kept after dismissal.
        if(proDialog != null)
        {
            proDialog.dismiss();
        }
    }
}
