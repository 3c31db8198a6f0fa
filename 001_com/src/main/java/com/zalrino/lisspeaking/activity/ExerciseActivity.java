/*
 * Runs a speaking-practice screen in one of two modes chosen from the launch extras. With a
 * stuTaskId it loads one assigned task's questions (type 1); otherwise it requests each ID in
 * quesIds separately (type 0) and shows them once every reply has been counted. Questions are
 * paged in a ViewPager, and each page change stops playback, picks the page's holder and schedules
 * auto-play. Playback, recording, evaluation, saving and navigation all pass as messages through
 * one Handler, which is also handed to the page adapter, QuestionUtil and the submit dialog. The
 * speech SDK callbacks score each recording and count repeats against the required times; in task
 * mode they also build AnswerRecords that are handed to QuestionUtil for saving and upload.
 */
package com.zalrino.lisspeaking.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardario.oraleval.sdk.IOralEvalSDK;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.adapter.QuestionPageAdapter;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.EvaluateResult;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Values;
import com.zalrino.lisspeaking.util.AudioTrackUtil;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.CustomDialog;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.Toast_Util;
import com.zalrino.lisspeaking.util.VoiceEvaluate;
import com.zalrino.lisspeaking.widgets.MyProgressDialog;
import com.zalrino.lisspeaking.widgets.QuesBaseHolder;
import com.zalrino.lisspeaking.widgets.QuesType1Holder;
import com.zalrino.lisspeaking.widgets.QuesType2Holder;
import com.zalrino.lisspeaking.widgets.QuesType3Holder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专项练习界面
 */
public class ExerciseActivity extends BaseActivity implements IOralEvalSDK.ICallback, ViewPager.OnPageChangeListener,
        View.OnClickListener {

    static final JsonParser PARSER = new JsonParser();
    static final Gson GSON = new Gson();
    private final String TAG = "ExerciseActivity";
    private ImageView powerType;
    private TextView title;   //标题
    private TextView task;    //跟读次数
    private TextView curTimes;   //当前次数
    private TextView index;   //当前题序数
    private TextView total;   //题目总数
    private RelativeLayout scoreLayout;    //分数内容
    private TextView score;   //分数
    private ViewPager content;
    private ImageButton back;
    private ImageButton submit;
    private RelativeLayout bg;
    private VoiceEvaluate voiceEvaluate;
    /**
     * Last parsed evaluation result; only the score of its first line is read, in onStop.
     */
    private EvaluateResult parseJsonResult;
    /**
     * Created in createHandler; every UI-side step is a message to it, so it must exist before
     * initialize sends the first star request.
     */
    private Handler handler;
    private Context context = this;
    /**
     * Stays -1 until a question list is shown, then tracks the selected page; setHomeworkStyle
     * compares it with the last index.
     */
    private int curIndex = -1;   //用于当前页状态更新或恢复
    /**
     * Page view and its QuesBaseHolder tag, both refreshed by getCurrentView; onStart switches on
     * this holder's type.
     */
    private View currentView = null;
    private QuesBaseHolder viewHelper;
    /**
     * Question on the selected page; every playback and scoring step reads it, so it is reassigned
     * before getCurrentView each time.
     */
    private Question curQues = null;
    private QuestionPageAdapter pageAdapter;
    /**
     * In free practice each reply appends one parent question; in task mode the single reply
     * replaces the list.
     */
    private List<Question> questions = new ArrayList<Question>();    //题目集合
    private String unitId = "";      //单元ID
    private String unitTitle = "";   //单元标题
    /**
     * Compared with quesIds.length to know when every per-ID reply is in; refresh resets it to 0.
     */
    private int count;    //题目从后台获取并添加至集合累计数
    private String[] quesIds;    //题id
    private int starsNum = 0;   //总星星数

    /**
     * Typed views of viewHelper, each set only when a page of its type is selected, so the
     * previous one stays assigned after paging to another type.
     */
    private QuesType1Holder type1Helper;
    private QuesType2Holder type2Helper;
    private QuesType3Holder type3Helper;

    private RelativeLayout loadLayout;    //加载失败布局
    private TextView loadFailed; //加载失败提示文字
    private Button refresh;   //重新获取按钮
    private MyProgressDialog dialog;
    /**
     * Non-null only when the screen was launched with a stuTaskId extra, which selects task mode.
     */
    private String stuTaskId = null;     //任务id
    private String userId = "";      //学生id
    /**
     * 1 once the task has been submitted; the submit button then stays hidden, passage auto-play
     * is skipped and back just finishes.
     */
    private int isSubmit = 0;  //任务提交状态
    /**
     * Task progress ID from the extras, passed to both the progress save and the task submit.
     */
    private String ID;   //任务进度id
    /**
     * getQuestionsList sets this again from stuTaskId in both of its branches, so the default
     * never decides anything.
     */
    private int type = 1;     //打开类型：1：任务 0：单元练习
    /**
     * Records waiting to be saved: a List message replaces them all, a single record replaces an
     * equal one, and finished passages append to it directly.
     */
    private List<AnswerRecord> answerRecords = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        // Must run first, because getQuestionsList picks the mode from the stuTaskId and quesIds
        // it fills.
        receiveData();
        Loading();
        // Loading only starts the requests here. The question list is shown later, when getGson()
        // posts Values.GET_QUESTIONS_BY_ID or Values.GET_QUESTIONS_BY_TASK_ID to the handler.
        getQuestionsList();
        // The handler must exist before initialize, which sends the star request through it;
        // setUiStyle there also needs the type set by getQuestionsList.
        createHandler();
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // 初始化
    private void initialize() {
        // Binds the views, sends clicks and page changes to this activity and registers it as the
        // evaluation callback through VoiceEvaluate.
        bg = (RelativeLayout) findViewById(R.id.relativeLayout_bg);
        back = (ImageButton) findViewById(R.id.imageButton_back);
        powerType = (ImageView) findViewById(R.id.imageView_power_type);
        title = (TextView) findViewById(R.id.textView_exercise_type);
        task = (TextView) findViewById(R.id.textView_task_times);
        curTimes = (TextView) findViewById(R.id.textView_current_times);
        index = (TextView) findViewById(R.id.textView_exercise_serial);
        total = (TextView) findViewById(R.id.textView_exercise_total);
        scoreLayout = (RelativeLayout) findViewById(R.id.relativeLayout_star);
        score = (TextView) findViewById(R.id.textView_star_num);

        content = (ViewPager) findViewById(R.id.viewpager_content);
        submit = (ImageButton) findViewById(R.id.button_submit);

        loadLayout = (RelativeLayout) findViewById(R.id.relativeLayout_load_failed);
        loadFailed = (TextView) findViewById(R.id.textView_load_failed);
        refresh = (Button) findViewById(R.id.button_refresh);

        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        content.setOnPageChangeListener(this);
        // With this activity as callback, the SDK events arrive in onStart, onAudioData, onStop
        // and onError below.
        voiceEvaluate = new VoiceEvaluate(context);
        voiceEvaluate.setCallback(this);
        refresh.setOnClickListener(this);
        // Starts the star-count request; the result comes back as Values.HOMEWORK_GET_USER_STARS_SUCCESS with the count in arg1.
        handler.sendEmptyMessage(Values.HOMEWORK_GET_USER_STARS);   //获取星星数
        // Reads type, so it relies on getQuestionsList having already run in onCreate.
        setUiStyle();
    }

    private void getQuestionsList() {
        // Task mode sends one request for the whole task, while free practice sends one request
        // per question ID. For example, three IDs give three parallel requests and, if all
        // succeed, three GET_QUESTIONS_BY_ID messages.
        if (stuTaskId != null) {   //任务
            type = 1;
            // When no stuId extra was given, the stored user ID is used.
            if (userId.equals("")) {  //用户id为空，默认不更改
                userId = SharedPreferencesUtil.GetUserID(); //获取用户ID
            }
            getQuestionsByTaskId(stuTaskId, userId);
        } else if (stuTaskId == null) {    //专项练习
            type = 0;
            // Free practice depends on quesIds having come in the launch extras.
            for (int i = 0; i < quesIds.length; i++) {
                getQuestionsById(quesIds[i]);
            }
        }
    }

    //设置页面布局样式
    private void setUiStyle() {
        // Submit and the star layout start hidden in both modes; setHomeworkStyle later shows
        // submit on the last task page.
        submit.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.GONE);
        if (type == 0) {//专项练习
            bg.setBackgroundResource(R.drawable.bg_exercise);
            index.setVisibility(View.GONE);
            total.setVisibility(View.GONE);
            task.setVisibility(View.GONE);
            curTimes.setVisibility(View.GONE);
            score.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
        } else {
            score.setVisibility(View.VISIBLE);
            bg.setBackgroundResource(R.drawable.bg_homework);
        }
    }

    private void setHomeworkStyle() {
        // Called after curQues and curIndex point at the shown page, to refresh the header for
        // that question.
        QuestionUtil.setPowerTypeIcon(powerType, curQues.getQuestionType());
        // Submit appears only on the last page of an unsubmitted task, for example when curIndex
        // is 4 with 5 questions.
        if (curIndex == questions.size() - 1 && type == 1 && isSubmit == 0) {
            submit.setVisibility(View.VISIBLE);
        }
        index.setVisibility(View.VISIBLE);
        total.setVisibility(View.VISIBLE);
        // Shown 1-based: curIndex 0 with 5 questions reads 1 and /5.
        index.setText(curIndex + 1 + "");
        total.setText("/" + questions.size());

        if (type == 0) {//专项练习
            title.setText(curQues.getTitle().trim());
        } else {
            // Task titles are prefixed with the question's task sort number.
            title.setText(curQues.getTaskQuestionSort() + "、" + curQues.getTitle().trim());
            if (QuestionTypes.getType(curQues.getQuestionType().trim()) == QuestionTypes.T001) {  //跟读单词
                task.setVisibility(View.VISIBLE);
                curTimes.setVisibility(View.GONE);
                task.setText("跟读" + curQues.getQuestionTimes() + "遍");
            } else if (QuestionTypes.getType(curQues.getQuestionType().trim()) == QuestionTypes.T002) {  //跟读课文
                task.setVisibility(View.VISIBLE);
                // Only passage reading shows the current-round counter, which getCurrentView and
                // onStop fill in.
                curTimes.setVisibility(View.VISIBLE);
                task.setText("跟读" + curQues.getQuestionTimes() + "遍");
            } else {
                task.setVisibility(View.GONE);
                curTimes.setVisibility(View.GONE);
            }
        }
        // Restarted on every shown page; onStop later uses DateDiff.getMinutes() as the time spent
        // on a passage.
        DateDiff.setStartTime();   //开始计算每道题目所花时间
    }

    private void createHandler() {
        // Single dispatcher for the screen. Messages posted by this activity, by its network
        // callbacks and by the objects handed this handler all arrive here, so the switch is the
        // control map of the activity.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Values.VOICE_PLAY_EXERCISE_TYPE1:  //跟读单词，播放声音
                        // Posted 500 ms after an unanswered word page is shown.
                        playVoiceType1();
                        break;
                    case Values.VOICE_PLAYBACK_EXERCISE_TYPE1:  //按住播放按钮，播放声音
                        // In free practice the local recording, PCM (16 kHz, 16 bit, mono) under
                        // "/Record/", is played through AudioTrack. The play button comes back
                        // once the recording's length (32 bytes a millisecond) has passed.
                        if (type == 0) {
                            voiceEvaluate.replayRecord(QuestionUtil.cutUrlString(unitId, curQues.getMp3Url()));
                            // The delay is the file size divided by 32, so a 96,000-byte recording
                            // re-enables the play button after 3,000 ms.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    type1Helper.getPlayVoice().setEnabled(true);
                                }
                            }, new File(voiceEvaluate.getFiles(), voiceEvaluate.getAudioName()).length() / 32);
                        } else {
                            // In task mode the student's saved recording (the answer record's
                            // remark) is played when an answer exists; otherwise the question's
                            // own url is played.
                            if (curQues.getStuAnswer() != null) {
                                if (curQues.getStuAnswer().getRemark() != null) {
                                    MediaPlayerUtil.playFromIntenet(context, curQues.getStuAnswer().getRemark());
                                }
                            } else {
                                if (curQues.getUrl() != null) {
                                    MediaPlayerUtil.playFromIntenet(context, curQues.getUrl());
                                }
                            }
                        }
                        // The completion listener is set in both modes, so in task mode the play
                        // button comes back when the streamed audio ends.
                        MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                //播放按钮置为可点击状态
                                Log.e(TAG, "MediaPlayer onCompletion");
                                type1Helper.getPlayVoice().setEnabled(true);
                            }
                        });
                        break;
                    case Values.VOICE_EVALUATE_EXERCISE_TYPE1://按住录制，录制声音
                        // Word questions pass -1 where passages pass a duration; the score returns
                        // later through onStop.
                        voiceEvaluate.evaluate(curQues.getQuestionsContent(), -1, QuestionUtil.cutUrlString(unitId, curQues.getMp3Url()));
                        break;
                    case Values.STOP_EVALUATE_EXERCISE://松开停止录音
                        // Ends the recording; the result arrives asynchronously in onStop.
                        voiceEvaluate.stopIOralEvalSDK();
                        break;
                    case Values.START_EVALUATE_EXERCISE_TYPE2:  //课文跟读，评测当前句子
                        // Evaluates the current sentence against the text of its first answer,
                        // passing MediaPlayerUtil's getDuration() value and the sentence's local
                        // audio path derived from unitId.
                        voiceEvaluate.evaluate(curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).getAnswerList().get(0).getAnswer(),
                                MediaPlayerUtil.getInstance().getDuration(),
                                QuestionUtil.cutUrlString(unitId, curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).getMp3Url()));
                        break;

                    case Values.VOICE_PLAY_EXERCISE_TYPE2:  //课文跟读，播放课文，移动listview
                        Log.e(TAG, "题型2播放声音");
                        // Passages of a submitted task are never auto-played.
                        if (isSubmit == 0) {//未提交
                            playVoiceType2();
                        }
                        break;
                    case Values.VOICE_PLAY_EXERCISE_TALK:   //听音选择
                        Log.e(TAG, "题型3播放声音");
                        // All speaking types play the question's audio from local storage, using a
                        // path built from unitId.
                        MediaPlayerUtil.playFromSdCard(context, QuestionUtil.cutUrlString(unitId, curQues.getMp3Url()));
                        break;
                    case Values.GET_QUESTIONS_BY_ID://题目获取计数，全部获取后显示
                        // Counts only successful replies; a failed request shows the reload layout
                        // instead, and the list is not shown until refresh restarts the count.
                        count++;
                        if (count == quesIds.length) {
                            // Parents are sorted by sort number, then their sub-questions with
                            // mode flag 0. The first page appears only on the last reply, for
                            // example the third of three IDs.
                            questions = QuestionUtil.sortBySortNum(questions);
                            questions = QuestionUtil.sortSubQuestions(questions, 0);
                            if (questions.size() != 0 && questions != null) {
                                // A new adapter is built with the current mode, submit state and
                                // this handler, so the pages can post back here.
                                pageAdapter = new QuestionPageAdapter(context, handler, questions, unitId, type, isSubmit);
                                pageAdapter.notifyDataSetChanged();
                                content.setAdapter(pageAdapter);
                                curIndex = 0;  //指向第一个view
                                curQues = questions.get(curIndex);
                                // curQues must already be set here, because getCurrentView
                                // switches on its type and may schedule the first auto-play.
                                getCurrentView();
                                setHomeworkStyle();
                            } else {
                                Toast_Util.ToastString(context, "无题目数据");
                            }
                            disMissDialog();
                        }
                        break;
                    case Values.HOMEWORK_GET_USER_STARS:  //获取星星数
                        // Looks up stars by the stored user name, not by userId.
                        QuestionUtil.getUserStarsByName(SharedPreferencesUtil.GetUserName(), handler);
                        break;
                    case Values.FINISH_HOMEWORK_TASK_ADD:  //更新答题记录
                        // A List replaces all pending records; a single AnswerRecord replaces an
                        // equal one, by AnswerRecord.equals, and goes to the end. Either way a
                        // save follows at once.
                        if (msg.obj instanceof List) {
                            answerRecords.clear();
                            answerRecords.addAll((List<AnswerRecord>) msg.obj);
                        } else {
                            AnswerRecord record = (AnswerRecord) msg.obj;
                            if (answerRecords.contains(record)) {  //去除集合中已有记录
                                answerRecords.remove(record);
                            }
                            answerRecords.add(record);
                        }
                        handler.sendEmptyMessage(Values.HOMEWORK_SAVE_STATE);//调用服务执行保存的操作
                        break;
                    case Values.HOMEWORK_SAVE_STATE://调用服务执行保存的操作
                        // With no records the save is skipped and the screen goes straight back to
                        // the main pager through HOMEWORK_SUBMIT_TASK_SUCCESS.
                        if (answerRecords.size() > 0) {
                            try {
                                for (int i = 0; i < answerRecords.size(); i++) {
                                    Log.e(TAG, "answerRecords---" + i + ":" + answerRecords.get(i).toString());
                                }
                                // Sends every pending record with the task progress ID; a
                                // JSONException while building the request is only printed.
                                QuestionUtil.saveTaskProgressState(context, handler, answerRecords, ID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {    //无记录,直接返回上一级
                            handler.sendEmptyMessage(Values.HOMEWORK_SUBMIT_TASK_SUCCESS);
                        }
                        break;
                    case Values.HOMEWORK_SUBMIT_TASK:   //任务提交
                        // Shows a fresh loading dialog while QuestionUtil.submitTask runs with the
                        // progress ID and this handler.
                        Loading();
                        QuestionUtil.submitTask(context, handler, ID);
                        break;
                    case Values.GET_QUESTIONS_BY_TASK_ID://显示任务题目
                        // A task reply replaces the list whole, is regrouped by
                        // QuestionUtil.reorganizeTaskQuestions, and has its sub-questions sorted
                        // with mode flag 1. Unlike free practice, this one reply is enough to show
                        // the pages.
                        questions = QuestionUtil.reorganizeTaskQuestions(questions);
                        questions = QuestionUtil.sortSubQuestions(questions, 1);
                        Log.e(TAG, "questions: " + questions.size());
                        if (questions.size() != 0 && questions != null) {
                            pageAdapter = new QuestionPageAdapter(context, handler, questions, unitId, type, isSubmit);
                            pageAdapter.notifyDataSetChanged();
                            content.setAdapter(pageAdapter);
                            curIndex = 0;  //指向第一个view
                            curQues = questions.get(curIndex);
                            getCurrentView();
                            setHomeworkStyle();
                        } else {
                            Toast_Util.ToastString(context, "无题目数据");
                        }
                        disMissDialog();
                        break;
                    case Values.HOMEWORK_SUBMIT_TASK_SUCCESS:  //返回上一级
                        // Reopens the main pager with "ExerciseActivity" as its Activity extra and
                        // finishes this screen.
                        disMissDialog();
                        Intent intent = new Intent(context, ViewPager_MainActivtiy.class);
                        intent.putExtra("Activity", "ExerciseActivity");
                        context.startActivity(intent);
                        finish();
                        break;
                    case Values.HOMEWORK_GET_USER_STARS_SUCCESS:  //更新星星数
                        // The star count arrives in arg1.
                        starsNum = msg.arg1;
                        score.setText(starsNum + "");
                        break;
                    case Values.HOMEWORK_DISMISS_DIALOG:  //取消加载
                        disMissDialog();
                        break;
                }
            }

            ;
        };
    }

    /**
     * Plays the word's local audio with the tip hidden; the record button stays disabled until the
     * audio ends.
     */
    private void playVoiceType1() {
        //播放
        type1Helper.setTipsVisibility(false);
        MediaPlayerUtil.playFromSdCard(context, QuestionUtil.cutUrlString(unitId, curQues.getMp3Url()));
        // On completion, a task enables recording only while it is unsubmitted, unanswered and
        // under the required count. With 3 required, recording is enabled after 2 tries but stays
        // off after 3. Free practice always enables it, and playback always comes back.
        MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e(TAG, "MediaPlayer onCompletion");
                //播放结束，录音按钮置为可点击状态
                if (type == 0 || (type == 1 && isSubmit == 0 && curQues.getStuAnswer() == null
                        && curQues.getDoTimes() < curQues.getQuestionTimes())) {
                    type1Helper.setRecordEnabled(true);
                    type1Helper.setTipsVisibility(true);
                }
                //播放按钮置为可点击状态
                type1Helper.setPlaybackEnabled(true);
            }
        });
    }

    /**
     * Recording is disabled first and re-enabled only when this sentence's audio completes, so
     * every recording follows hearing its sentence.
     */
    private void playVoiceType2() {
        type2Helper.setRecordEnabled(false);
        Log.e(TAG, curQues.toString());
        if (curQues.getSubQuestions() != null && curQues.getSubQuestions().size() > 0) {
            MediaPlayerUtil.playFromSdCard(context, QuestionUtil.cutUrlString(unitId, curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).getMp3Url()));
        }
        // Highlights only the sentence at curVoiceIndex.
        for (int i = 0; i < curQues.getSubQuestions().size(); i++) {
            if (i == curQues.getCurVoiceIndex()) {//当前播放句子颜色
                curQues.getSubQuestions().get(i).setTextColor(true);
            } else {
                curQues.getSubQuestions().get(i).setTextColor(false);
            }
        }
        // setSelection scrolls the list to that sentence, and updateList then redraws the new
        // colours.
        type2Helper.getContent().setSelection(curQues.getCurVoiceIndex());
        type2Helper.getAdapter().updateList();
        MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e(TAG, "MediaPlayer onCompletion");
                //播放结束，录音按钮置为可点击状态
                type2Helper.setRecordEnabled(true);
                type2Helper.setTipsVisibility(true);
            }
        });
    }

    @Override
    public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len) {
        Log.i(TAG, "got " + len + " bytes of pcm 录音中......" + "offset:" + offset + "------len：" + len);
        voiceEvaluate.startRecord(iOralEvalSDK, bytes, offset, len);
    }

    @Override
    public void onError(IOralEvalSDK sdk, IOralEvalSDK.Error err, IOralEvalSDK.OfflineSDKPreparationError ofe) {
        // The handling runs on the UI thread because it shows toasts and touches the recorder
        // state.
        runOnUiThread(new Runnable() {
            public void run() {
                if (err != null) { //在线评测SDK异常弹出相关异常信息
                    VoiceEvaluate.onlineSDKError(context, err);
                }
                if (ofe != null) {
                    Toast_Util.ToastString(context, "离线评测出错");
                }
                // Closes the recording output whichever kind of error was reported.
                voiceEvaluate.closeFileOut();
            }
        });
    }

    @Override
    public void onStart(IOralEvalSDK sdk, int code) {
        // Marks recording as started on the current page's holder by setting the pressed
        // background, the stop-recording tip and a true tag on the record button. Only T001 and
        // T002 pages react.
        Log.e(TAG, "onStart:" + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (QuestionTypes.getType(viewHelper.getType())) {
                    case T001:
                        type1Helper.setRecordPressedBg(true);
                        type1Helper.getTips().setText(R.string.press_to_stop_record);
                        type1Helper.getRecord().setTag(true);
                        break;
                    case T002:
                        type2Helper.setRecordPressedBg(true);
                        type2Helper.getTips().setText(R.string.press_to_stop_record);
                        type2Helper.getRecord().setTag(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onStop(IOralEvalSDK sdk, String resultJson, boolean offline, final String soundFileName, int code) {
        // Closes the output before anything else, whether or not a result came back; a null
        // resultJson leaves the page unchanged.
        voiceEvaluate.closeFileOut();
        if (resultJson != null) {

            parseJsonResult = voiceEvaluate.parseJsonResult(resultJson);// json解析
            Log.i(TAG, "parseJsonResult:" + parseJsonResult.toString());
            // Only the first result line is used, and the cast truncates, so 87.6 becomes 87.
            int score = (int) parseJsonResult.getLines().get(0).getScore();// 获取评测分数
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    voiceEvaluate.stopIOralEvalSDK();// 关闭SDK
                    switch (QuestionTypes.getType(curQues.getQuestionType().trim())) {
                        case T001:  //跟读单词
                            type1Helper.setTipsVisibility(false);
                            type1Helper.getTips().setText(R.string.press_to_record);
                            type1Helper.setResultVisibility(true);
                            type1Helper.setPlaybackVisibility(true);
                            //记录分数
                            curQues.setOnceTimeScore(score);
                            curQues.setHighScore(score, soundFileName);
                            // Each scored try counts toward the required number of repeats.
                            curQues.setDoTimes(curQues.getDoTimes() + 1);  //跟读次数
                            type1Helper.setDoTimesDisplay(curQues.getDoTimes());
                            type1Helper.setScoreDisplay(score, curQues.getHighScore(), curQues.getDoTimes(), type);
                            //达到要求跟读次数则结束并上传录音
                            if (type == 1 && curQues.getDoTimes() >= curQues.getQuestionTimes()) { //任务达到要求跟读次数则结束,自由模式不结束
                                // In a task, reaching the required count ends the word and passes
                                // it to QuestionUtil.getAppUploadAudioUrl, for example on the 3rd
                                // try of 3; free practice keeps going.
                                type1Helper.setFinishState(true);
                                QuestionUtil.getAppUploadAudioUrl(getApplicationContext(), handler, curQues);
                            }
                            break;
                        case T002:  //跟读课文
                            type2Helper.setTipsVisibility(false);
                            type2Helper.getTips().setText(R.string.press_to_record);
                            //记录分数（句子播放结束后播放下一句或结束显示分数记录几遍）
                            curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).setOnceTimeScore(score);
                            // Sentence totals accumulate over all rounds, while onceTimeScore
                            // holds only this round's score.
                            curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).setTotalScore(curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).getTotalScore() + score);  //句子分数累加
                            curQues.getSubQuestions().get(curQues.getCurVoiceIndex()).setHighScore(score, soundFileName);

                            // Every sentence before the last advances the index and auto-plays the
                            // next one at once, so a round is play, record and score for each
                            // sentence in order.
                            if (curQues.getCurVoiceIndex() < curQues.getSubQuestions().size() - 1) {  //listview未滚到末尾
                                curQues.setCurVoiceIndex(curQues.getCurVoiceIndex() + 1);
                                handler.sendEmptyMessage(Values.VOICE_PLAY_EXERCISE_TYPE2);
                            } else if (curQues.getCurVoiceIndex() == curQues.getSubQuestions().size() - 1) {
                                // After the last sentence the index resets to 0 for the next
                                // round, and the round counts as one try.
                                curQues.setCurVoiceIndex(0);
                                curQues.setDoTimes(curQues.getDoTimes() + 1);
                                type2Helper.setResultVisibility(true);  //句子显示评分结果

                                // The round score is the mean of the sentences' latest scores, so
                                // 80, 90 and 70 give 80. It also feeds the running total and the
                                // best round, which is kept with the last sound file.
                                float onceTotalScore = 0;
                                for (int i = 0; i < curQues.getSubQuestions().size(); i++) {    //句子分数累加
                                    onceTotalScore += curQues.getSubQuestions().get(i).getOnceTimeScore();
                                }
                                curQues.setOnceTimeScore(onceTotalScore / curQues.getSubQuestions().size()); //然后算出一遍的得分
                                curQues.setTotalScore(curQues.getTotalScore() + curQues.getOnceTimeScore()); //所有分数累加
                                curQues.setHighScore(onceTotalScore / curQues.getSubQuestions().size(), soundFileName);
                                if (type == 1) {  //布置任务
                                    type2Helper.setScoreDisplay(curQues.getOnceTimeScore(), curQues.getHighScore(), curQues.getDoTimes(), type);
                                    if (curQues.getDoTimes() >= curQues.getQuestionTimes()) { //根据跟读要求的遍数停止
                                        // Time per sentence is the minutes since the page was
                                        // shown divided by the sentence count; for example, 6
                                        // minutes over 3 sentences gives 2.
                                        float time = DateDiff.getMinutes() / curQues.getSubQuestions().size();
                                        for (int i = 0; i < curQues.getSubQuestions().size(); i++) {//初始化每句结果
                                            // Each sentence's shown score becomes its best. Its
                                            // AnswerRecord (ID, score, 0 stars, per-sentence time,
                                            // url) goes straight into answerRecords, with no save
                                            // triggered here.
                                            curQues.getSubQuestions().get(i).setOnceTimeScore(curQues.getSubQuestions().get(i).getHighScore());
                                            curQues.getSubQuestions().get(i).setTextColor(false);
                                            //处理子题记录，用于保存
                                            curQues.getSubQuestions().get(i).setStuAnswer(new AnswerRecord(curQues.getSubQuestions().get(i).getQuestionID(), null,
                                                    curQues.getSubQuestions().get(i).getOnceTimeScore(), 0, time, curQues.getSubQuestions().get(i).getUrl()));
                                            answerRecords.add(curQues.getSubQuestions().get(i).getStuAnswer());
                                        }
                                        type2Helper.getAdapter().updateList();
                                        curQues.setDone(true);
                                        curTimes.setText("完成");
                                        type2Helper.setScoreDisplay(curQues.getOnceTimeScore(), curQues.getHighScore(), -1, type);
                                        // Stars come from QuestionUtil.calculateStarsNum using the
                                        // type, the last round score and the required count. The
                                        // passage record carries the best score and the total
                                        // minutes.
                                        int stars = QuestionUtil.calculateStarsNum(curQues.getQuestionType(), curQues.getOnceTimeScore(), curQues.getQuestionTimes());  //计算星星数
                                        Log.e(TAG, "stars: " + stars);
                                        curQues.setStuAnswer(new AnswerRecord(curQues.getQuestionID(), null, curQues.getHighScore(), stars, DateDiff.getMinutes(), ""));  //使用这个类用于保存
                                        Log.e(TAG, "AnswerRecord: " + curQues.getStuAnswer().toString());
                                        answerRecords.add(curQues.getStuAnswer());
                                        QuestionUtil.getAppUploadAudioUrl(context, handler, curQues);  //获取上传地址并上传录音文件
                                    } else {  //跟读循环
                                        // Shows the next round number and replays from the first
                                        // sentence after 1.5 s.
                                        curTimes.setText((curQues.getDoTimes() + 1) + "");
                                        handler.sendEmptyMessageDelayed(Values.VOICE_PLAY_EXERCISE_TYPE2, 1500);
                                    }
                                } else {//自由跟读模式
                                    type2Helper.setScoreDisplay(curQues.getOnceTimeScore(), curQues.getHighScore(), curQues.getDoTimes(), type);
                                    // Free practice repeats rounds 1.5 s apart until a drag
                                    // removes the pending message.
                                    handler.sendEmptyMessageDelayed(Values.VOICE_PLAY_EXERCISE_TYPE2, 1500);
                                }
                                // Recording stays off until the next sentence has been played.
                                type2Helper.setRecordEnabled(false);
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onVolume(IOralEvalSDK sdk, int volume) {
        Log.i(TAG, "Volume:" + volume);
    }

    /**
     * This method will be invoked when the current page is scrolled
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * This method will be invoked when a new page becomes selected. Animation
     * is not necessarily complete.
     */
    @Override
    public void onPageSelected(int position) {
        // Stops both players so audio from the previous page cannot continue, and hands the
        // adapter the list again. It then sets curQues before getCurrentView needs it.
        Log.e(TAG, "第" + position + "页");
        //停止之前的所有播放
        MediaPlayerUtil.stop();
        AudioTrackUtil.stop();
        pageAdapter.setPages(questions);
        curQues = questions.get(position);
        curIndex = position;
        getCurrentView();
        //显示当前页面的标题等信息
        setHomeworkStyle();
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the
     * user begins dragging, when the pager is automatically settling to the
     * current page, or when it is fully stopped/idle.
     * <p/>
     * 这个方法会在屏幕滚动状态改变的时候被调用
     * 有三个状态0,1，2.state==1的时节表在滑动，state==2的时节表为滑动完毕了，state==0的时节表示什么都没做
     * 当页面开始滑动的时候，三种状态的变化顺序为 1->2->0
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the start of a drag reacts. The SDK is stopped, and queued auto-plays such as the
        // 500 ms start delay or the 1.5 s passage loop are dropped so they do not fire on the new
        // page.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {  //开始滑动时
            voiceEvaluate.stopIOralEvalSDK();   //释放评测SDK
            handler.removeMessages(Values.VOICE_PLAY_EXERCISE_TYPE1);   //移除消息，防止声音重叠，或释放播放资源
            handler.removeMessages(Values.VOICE_PLAY_EXERCISE_TYPE2);   //移除消息，防止声音重叠，或释放播放资源
            handler.removeMessages(Values.VOICE_PLAY_EXERCISE_TALK);   //移除消息，防止声音重叠，或释放播放资源
        }
    }

    /**
     * 获取当前view设置各类型题目相关播放声音等事件
     */
    private void getCurrentView() {
        // Uses the current item index as a view ID, so it depends on the adapter giving each page
        // that ID and a QuesBaseHolder tag.
        currentView = content.findViewById(content.getCurrentItem());
        Log.e(TAG, "currentView: " + currentView.toString());
        viewHelper = (QuesBaseHolder) currentView.getTag();
        Log.e(TAG, "viewHelper: " + viewHelper.getType());

        // Switches on curQues's type rather than on the holder's own type.
        switch (QuestionTypes.getType(curQues.getQuestionType().trim())) {
            case T001:
                Log.e(TAG, "跟读单词");
                type1Helper = (QuesType1Holder) viewHelper;
                type1Helper.getRecord().setBackgroundResource(R.drawable.record_exercise);  //默认背景
                type1Helper.getTips().setVisibility(View.INVISIBLE);  //录音提示
                // Recording waits for the auto-played audio to finish; done or answered questions
                // get no auto-play, so their record button stays disabled here.
                type1Helper.getRecord().setEnabled(false);   //录音按钮设置为不可点击
                if (!curQues.isDone() && (curQues.getStuAnswer() == null)) {
                    Log.e(TAG, "题目未完成或题目不存在记录");
                    handler.sendEmptyMessageDelayed(Values.VOICE_PLAY_EXERCISE_TYPE1, 500);
                }
                break;
            case T002:
                Log.e(TAG, "跟读课文");
                type2Helper = (QuesType2Holder) viewHelper;
                type2Helper.getRecord().setBackgroundResource(R.drawable.record_exercise); //默认背景
                type2Helper.getTips().setVisibility(View.INVISIBLE);  //录音提示
                type2Helper.getRecord().setEnabled(false);   //录音按钮设置为不可点击
                if (!curQues.isDone() && (curQues.getStuAnswer() == null)) {
                    Log.e(TAG, "题目未完成或题目不存在记录");
                    // The round counter is 1-based, so doTimes 0 shows 1.
                    curTimes.setText((curQues.getDoTimes() + 1) + "");
                    handler.sendEmptyMessageDelayed(Values.VOICE_PLAY_EXERCISE_TYPE2, 500);
                } else {
                    curTimes.setText("完成");
                }
                break;
            // All speaking types share one auto-play path through Values.VOICE_PLAY_EXERCISE_TALK.
            case T003:
            case T004:
            case T005:
            case T006:
            case T007:
            case T008:
            case T009:
            case T010:
            case T011:
            case T012:
            case T013:
            case T021:
            case T025:
                Log.e(TAG, "口语题型");
                if (!curQues.isDone() && (curQues.getStuAnswer() == null)) {
                    Log.e(TAG, "题目未完成或题目不存在记录");
                    handler.sendEmptyMessageDelayed(Values.VOICE_PLAY_EXERCISE_TALK, 500);
                }
                break;
        }
    }

    /**
     * 接收Activity发送的数据
     */
    public void receiveData() {
        //创建启动该组件的intent
        Intent in = getIntent();
        //获取Bundle，bn有可能为空
        Bundle bn = in.getExtras();
        // Every extra is optional: without stuTaskId the screen runs free practice, without
        // isSubmit the task counts as unsubmitted, and without stuId the stored user ID is used
        // later.
        if (bn != null) {
            if (bn.containsKey("quesIds")) {
                Log.e("Bundle", "接收activity发送的quesIds");
                // Free practice needs this array's length to know how many replies to wait for.
                quesIds = bn.getStringArray("quesIds");
                Log.e(TAG, "quesIds:" + quesIds.length);
            }
            if (bn.containsKey("unitId")) {
                Log.e("Bundle", "接收activity发送的unitId");
                unitId = bn.getString("unitId");
                Log.e(TAG, "unitId:" + unitId);
            }
            if (bn.containsKey("unit_title")) {
                Log.e("Bundle", "接收activity发送的unit_title");
                unitTitle = bn.getString("unit_title");
                Log.e(TAG, "unitTitle:" + unitTitle);
            }
            if (bn.containsKey("stuTaskId")) {
                Log.e("Bundle", "接收activity发送的stuTaskId");
                stuTaskId = bn.getString("stuTaskId");
                Log.e(TAG, "stuTaskId:" + stuTaskId);
            }
            if (bn.containsKey("ID")) {
                Log.e("Bundle", "接收activity发送的id");
                ID = bn.getString("ID");
                Log.e(TAG, "ID: " + ID);
            }
            if (bn.containsKey("isSubmit")) {
                Log.e("Bundle", "接收activity发送的isSubmit");
                isSubmit = bn.getInt("isSubmit");
                Log.e(TAG, "isSubmit: " + isSubmit);
            }
            if (bn.containsKey("stuId")) {
                Log.e("Bundle", "接收activity发送的UserId");
                userId = bn.getString("stuId");
                Log.e(TAG, "userId: " + userId);
            }
        }
    }

    /*
    *获取题目详细信息
    * */
    private void getQuestionsById(String quesId) {
        // POSTs one QuestionID to Configure.GetQuestionInfo. onFailure shows the reload layout,
        // and onSuccess hands the body to getGson, which posts GET_QUESTIONS_BY_ID.
        Log.e(TAG, "getQuestionsById");
        RequestParams params = new RequestParams();
        params.addBodyParameter("QuestionID", quesId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Configure.GetQuestionInfo, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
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
                        Log.e(TAG, "getQuestionByUnit----onFailure" + error);
                        loadFailed();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d(TAG, "result: " + responseInfo.result);
                        // Hides a failure layout that an earlier request may have left, before
                        // parsing.
                        loadLayout.setVisibility(View.GONE);
                        getGson(responseInfo.result);
                    }
                });
    }

    /**
     * Dismisses the loading dialog and shows the reload layout, whose refresh button starts the
     * loading over.
     */
    private void loadFailed() {
        disMissDialog();
        loadLayout.setVisibility(View.VISIBLE);
    }

    private void refresh() {
        // A partial load leaves questions and count behind; the new requests start over.
        questions.clear();
        count = 0;
        Loading();
        loadLayout.setVisibility(View.GONE);
        getQuestionsList();
    }

    /*
    * 根据任务id获取题目信息
    * */
    private void getQuestionsByTaskId(String taskId, String userId) {
        // POSTs TaskID and UserID to Configure.GetQuestionListByTaskID. The TaskID value is read
        // from the stuTaskId field, which is also what getQuestionsList passes in as taskId.
        Log.e(TAG, "getQuestionsByTaskId");
        RequestParams params = new RequestParams();
        params.addBodyParameter("TaskID", stuTaskId);
        params.addBodyParameter("UserID", userId);
        Log.e(TAG, "stuTaskId: " + stuTaskId);
        Log.e(TAG, "UserID: " + userId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Configure.GetQuestionListByTaskID, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, "getQuestionByUnit----onFailure" + error);
                        loadFailed();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d(TAG, "result: " + responseInfo.result);
                        loadLayout.setVisibility(View.GONE);
                        getGson(responseInfo.result);
                    }
                });
    }

    /*
   * 解析题目数据
   * */
    public void getGson(String result) {
        // Expects a JSON object whose boolean Success chooses the path. On true, data is read as
        // text and parsed by Gson into Question objects; on false, message is shown. Any exception
        // while parsing shows the reload layout.
        if (result != null && result.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("Success") == true) {
                    Gson gson = new Gson();
                    List<Question> receive = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<Question>>() {
                    }.getType());
                    Log.e(TAG, "receive: " + receive);
                    if (type == 0) {   //专项练习题目处理
                        Question parent = null;
                        // Takes the first question with no ParentID as the parent, so [A (no
                        // parent), B, C] becomes A with sub-questions B and C sorted by sort
                        // number. Removing it just before the break keeps the loop index valid.
                        for (int i = 0; i < receive.size(); i++) { //找到父题目
                            if (receive.get(i).getParentID() == null) {
                                parent = receive.get(i);
                                receive.remove(i);
                                break;
                            }
                        }
                        receive = QuestionUtil.sortBySortNum(receive);
                        if (parent != null) {
                            parent.setSubQuestions(receive);
                        }
                        //添加到现有集合中，等待题目数目统计完成后显示
                        questions.add(parent);
                        // The parent has already joined the shared list; the count message shows
                        // the pages only once every requested ID has replied.
                        handler.sendEmptyMessage(Values.GET_QUESTIONS_BY_ID);
                    } else {    //任务题目处理
                        // One task reply holds the whole list, so it replaces questions instead of
                        // appending to them.
                        questions = receive;
                        handler.sendEmptyMessage(Values.GET_QUESTIONS_BY_TASK_ID);
                    }
                } else {
                    Toast_Util.ToastString(getApplicationContext(),
                            jsonObject.getString("message"));
                    loadFailed();
                }
            } catch (Exception e) {
                Log.e(TAG, "ssssssssssssssssssss=" + e);
                loadFailed();
            }
        } else {
            // A null or empty body is treated as a network error.
            Toast_Util.ToastString(getApplicationContext(), "网络连接错误");
            loadFailed();
        }
    }

    /*
    * 加载中
    * */
    private void Loading() {
        // Each call builds a new dialog and keeps it in this field, so disMissDialog closes only
        // the latest one. It cannot be cancelled by the user.
        dialog = new MyProgressDialog(this, "数据加载中...");
        dialog.show();
        dialog.setCancelable(false);
    }

    /*
    * 取消加载
    * */
    private void disMissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 点击edittext之外的地方隐藏输入键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获取目前得到焦点的view
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On a press outside the focused EditText, that field stops being focusable and the
            // soft keyboard is hidden; the press is still dispatched normally.
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent when nothing there
        // consumes them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 根据触摸位置判断是否屏幕隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch point with the EditText's window rectangle using strict bounds. A box
        // at left 100 and width 200 keeps the keyboard for x strictly between 100 and 300, but
        // hides it at exactly 100 or 300. Null or non-EditText focus returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_back:
                // An unsubmitted task goes back through the handler's Values.HOMEWORK_SUBMIT_TASK_SUCCESS, which reopens the
                // main pager. A submitted task or free practice just finishes.
                if (type == 1) { //任务需要保存状态
                    if (isSubmit == 1) {//已经提交
                        finish();
                    } else {
                        handler.sendEmptyMessage(Values.HOMEWORK_SUBMIT_TASK_SUCCESS);
                    }
                } else {  //专项练习无需保存
                    finish();
                }
                break;
            case R.id.button_refresh:
                refresh();
                break;
            case R.id.button_submit:
                //检查题目是否未做完
                int finishNum = 0;
                // A question counts as finished when it has a stuAnswer, so 4 of 5 passes false;
                // CustomDialog receives the handler for its follow-up.
                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i).getStuAnswer() != null) {
                        finishNum++;
                    }
                }
                if (finishNum == questions.size()) {  //全部完成
                    CustomDialog.createSubmitTaskDialog(context, handler, true);
                } else {  //判断提交
                    CustomDialog.createSubmitTaskDialog(context, handler, false);
                }
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops MediaPlayer playback when the screen leaves the foreground.
        MediaPlayerUtil.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaPlayerUtil.stop();
    }
}
