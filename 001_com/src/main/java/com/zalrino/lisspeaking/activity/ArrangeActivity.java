/*
 * Lets the user pick questions from one unit and turns the picks into an ordered task list for
 * SelectClassActivity. onCreate reads "unitId" from the intent and, if it is present, posts it to
 * Configure.GetQuestionByUnit. On success the JSON "data" array becomes questions, grouped and
 * sorted by part, and shown through QueSelectAdapter. The adapter gets the handler and sends add
 * or remove messages that change the shared tasks list. Preview numbers the tasks in list order,
 * puts them in Session under "Tasks" and opens the class selection screen.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.QueSelectAdapter;
import com.zalrino.lisspeaking.data.PartContent;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.Task;
import com.zalrino.lisspeaking.data.Values;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 布置作业：按单元选择题目，再去选择班级
 *
 */
public class ArrangeActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "ArrangeActivity";
	@ViewInject(R.id.imageButton_back)
	private ImageButton back;
	@ViewInject(R.id.textView_preview)
	private TextView preview;
	@ViewInject(R.id.listView_questions)
	private ListView questions;
	
	/**
	 * An empty string means no unit came in the intent; initialize then sends no request and the
	 * list stays empty.
	 */
	private String unitId = "";
	
	private List<Question> questionList = new ArrayList<Question>();
	private List<PartContent> contents = new ArrayList<PartContent>();
	/**
	 * The user's current selection, in the order questions were first picked; it is filled only by
	 * handler messages and read on preview.
	 */
	private List<Task> tasks = new ArrayList<Task>(); 
	private Handler handler;
	private Context context;
	private QueSelectAdapter adapter;
	
	private MyProgressDialog dialog;
	private RelativeLayout loadLayout;
	private Button refresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrange);
		initialize();
		createHandler();
	}
	
	/**
	 * Views must be injected before the failure layout is looked up, and receiveData must run
	 * before the request because the request needs unitId.
	 */
	private void initialize(){
		ViewUtils.inject(this);
		loadLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout_load_failed);
		refresh = (Button) this.findViewById(R.id.button_refresh);
		refresh.setOnClickListener(this);
		receiveData();
		if(!(unitId.equals(""))){
			getQuestionByUnit(unitId+"");
		}
	}

	
	/**
	 * The handler is created after the request is sent; it reaches QueSelectAdapter only in
	 * getGson, when the response has been parsed.
	 */
	private void createHandler(){
		 handler=new Handler() 
		{
             @Override
             public void handleMessage(Message mymsg)
             {
                 super.handleMessage(mymsg);
                 switch (mymsg.what) 
                 {
 						// 添加或更新题目任务
 						case Values.ARRANGE_HOMEWORK_TASK_ADD:
 							Log.e(TAG, "ARRANGE_HOMEWORK_TASK_ADD");
 							Question questionAdd = (Question) mymsg.obj;
 							Task taskAdd = new Task(questionAdd.getQuestionID(), questionAdd.getPart(), 
 														questionAdd.getUnitID(), 
 														questionAdd.getQuestionTimes(),
 														questionAdd.getSort());
 							// contains and indexOf use Task.equals, so a task equal to a stored
 							// one replaces it in the same position; otherwise it is appended at
 							// the end.
 							if(!(tasks.contains(taskAdd))){
 								tasks.add(taskAdd);
 							}else{
 								tasks.set(tasks.indexOf(taskAdd), taskAdd);	
 							}
 							break;
 						// 移除题目任务
 						case Values.ARRANGE_HOMEWORK_TASK_PLUS:
 							Log.e(TAG, "ARRANGE_HOMEWORK_TASK_PLUS");
 							Question questionPlus = (Question) mymsg.obj;
 							// Only the question id is real here; the other fields are
 							// placeholders, so the stored entry is removed only if Task.equals
 							// treats the two as equal.
 							Task taskPlus = new Task(questionPlus.getQuestionID(), null,0,0,0);
 							tasks.remove(taskPlus);
 							
 				} 
             }
        };
	}
	
	@OnClick({ R.id.imageButton_back,R.id.textView_preview })
	public void backButtonClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_back:
			this.finish();
			break;
		case R.id.textView_preview:
			// The sort values are rewritten as 1..n in list order. For example, three picked tasks
			// get 1, 2 and 3, whatever sort their questions had.
			for(int i =0 ; i < tasks.size() ; i++){
				tasks.get(i).setSort(i+1);
			}
			Log.e(TAG, "tasks: "+tasks.toString());
			// With nothing picked, a toast is shown and the screen stays open.
			if((tasks == null) || tasks.size() == 0){
				Toast_Util.ToastString(getApplicationContext(), "请选择题型");
			}else{
				Session s = Session.getSession();
				// The list goes to the next activity through Session, not the Intent; the "Tasks"
				// extra only names the Session key.
				s.put("Tasks", tasks);
				Intent intent2 = new Intent(this.getApplicationContext(), SelectClassActivity.class);
				intent2.putExtra("Tasks", "Tasks");
				startActivity(intent2);
			}
			break;
		}
	}


	
	/**
	 * Shows a blocking dialog and posts the unit id. Failure dismisses the dialog and shows the
	 * reload layout; success hides that layout and parses the response.
	 */
	private void getQuestionByUnit(String unitId){
		Loading();
		Log.e(TAG, "getQuestionByUnit");
		HttpUtils http = new HttpUtils();
		 com.lidroid.xutils.http.RequestParams rParams = new RequestParams();
		 rParams.addBodyParameter("UnitID",unitId);
		 http.send(HttpRequest.HttpMethod.POST, Configure.GetQuestionByUnit,rParams,
		            new RequestCallBack<String>() {
		    @Override
		    public void onLoading(long total, long current, boolean isUploading) {
		    	super.onLoading(total, current, isUploading);
		        Log.e(TAG, "getQuestionByUnit----onLoading");
		    }

		    @Override
		    public void onStart() {
		    	super.onStart();
		    	 Log.e(TAG, "getQuestionByUnit----onStart");
		    }

		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	disMissDialog();
		        Log.e(TAG, "getQuestionByUnit----onFailure"+error);
		        loadFailed();
		    }

		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
	        	Log.d(TAG, "result: " + responseInfo.result);
	        	loadLayout.setVisibility(View.GONE);
	        	getGson(responseInfo.result);
	        	disMissDialog();
		    }
		});
	}
		
	
	/**
	 * Parses the server reply. A null or empty body shows a network error, Success false shows the
	 * server's "message", and any JSON or Gson exception is only logged, so the list is left as it
	 * was.
	 */
	public void getGson(String json) {
		if((json == null) || (json.length() == 0)){
			Toast_Util.ToastString(getApplicationContext(), "网络连接错误");
		}else{
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getBoolean("Success")) {
					Gson gson = new Gson();
					questionList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<Question>>() {
					}.getType());
					Log.d(TAG, "QuestionsByUnit:"+questionList.size());
					Log.d(TAG, "QuestionsByUnit:"+questionList.toString());
					// The parsed questions are grouped into per-part entries and then ordered by
					// part before a new adapter is built over them.
					contents = QuestionUtil.questionByPart(questionList, contents);
					contents = QuestionUtil.sortByPart(contents);
					Log.e(TAG, "PartContent:"+contents.size());
					Log.e(TAG, "PartContent:"+contents.toString());
					adapter = new QueSelectAdapter(this, handler, contents);
					questions.setAdapter(adapter);
					
				} else{
	                Toast_Util.ToastString(getApplicationContext(), jsonObject.getString("message"));
	            }
				
			} catch (Exception e) {
				Log.e(TAG, "ssssssssssssssssssss=" + e);
			} 
		}

	}
	
	public void receiveData() {
		Intent in = getIntent();
		Bundle bn = in.getExtras();
		if (bn != null) {
			if (bn.containsKey("unitId")) {
				Log.e("Bundle", "接收activity发送的UnitId");
				unitId = bn.getString("unitId");
				Log.e(TAG, "unitId:"+unitId);
			}
		}

	}
	
	/**
	 * Loading cannot be cancelled, so the user cannot leave the dialog until the request succeeds
	 * or fails.
	 */
	private void Loading() {
		dialog = new MyProgressDialog(this, "数据加载中...");
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	private void loadFailed(){
		disMissDialog();
		 loadLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called from the reload button after a failure; it hides the failure layout and asks for the
	 * same unitId again.
	 */
	private void refresh(){
		loadLayout.setVisibility(View.GONE);
		getQuestionByUnit(unitId);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_refresh:
			refresh();
			break;

		default:
			break;
		}	
	}
}
