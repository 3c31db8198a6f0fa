/*
 * Lists a parent question's sub-questions as fill-in rows, one editable field each. Every text
 * change on a row runs that row's watcher, which scores the typed text against the sub-question's
 * first listed answer and stores an AnswerRecord on the sub-question. getView rebuilds each row
 * from those stored records and decides whether to show the right/wrong mark and the correct
 * answer, using the parent answer and the type and isSubmit modes. When a field loses focus in
 * unsubmitted test mode, the stored record goes to the owning handler. setUserAnswerEnabled
 * switches editing on or off for every row.
 */
package com.zalrino.lisspeaking.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.lisspeaking.R;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.data.Values;
import com.zalrino.lisspeaking.util.AllCapTransformationMethod;
import com.zalrino.lisspeaking.util.DateDiff;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.widgets.QuesEditText;

import java.util.ArrayList;
import java.util.List;

public class Type21Or23Adapter extends LisSpeakingBaseAdapter {

    private final String TAG = "Type21Or23Adapter";

    private Context context;
    private LayoutInflater mInflater;
    private List<Question> subs = new ArrayList<Question>();

    private Question question;
    /**
     * The code checks only 0 and 1. With 0, marks appear once the parent question has an answer.
     * With 1, marks appear only when isSubmit is 1.
     */
    private int type = 0; //用于判断是练习界面还是测试界面
    /**
     * Read only together with type 1. A value of 1 turns on judge marks, and 0 turns on the silent
     * save when a field loses focus.
     */
    private int isSubmit = 0;
    /**
     * Applied to every row's field on each bind, so a change reaches visible rows only after a
     * rebind.
     */
    private boolean userAnsEnabled = true;

    private Handler handler;

    public Type21Or23Adapter(Question question, Context context, Handler handler, int type, int isSubmit) {
        this.question = question;
        // Watchers write their AnswerRecords onto the Question elements of this list, and getView
        // reads them back from the same elements.
        this.subs = question.getSubQuestions();
        this.context = context;
        this.handler = handler;
        this.type = type;
        this.isSubmit = isSubmit;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return subs.size();
    }

    @Override
    public Object getItem(int position) {
        return subs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows, which is where the new flag is applied
     * to each field.
     */
    public void setUserAnswerEnabled(boolean enabled) {
        this.userAnsEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder hoder;
        if (convertView == null) {
            hoder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gridview_select_text4, null);
            hoder.index = (TextView) convertView.findViewById(R.id.textView_index);
            hoder.userAnswer = (QuesEditText) convertView.findViewById(R.id.editText_user_answer);
            hoder.judge = (ImageView) convertView.findViewById(R.id.imageView_judge);
            hoder.rightAnswer = (TextView) convertView.findViewById(R.id.textView_right_answer);
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHolder) convertView.getTag();
        }

        // Detaching before the setText calls below keeps the restored text from reaching the
        // watcher of the sub-question this recycled view showed before.
        hoder.userAnswer.removeTextChangedListener();
        hoder.userAnswer.setEnabled(userAnsEnabled);
        // A recycled row may still show another row's judge mark and right answer.
        hoder.judge.setVisibility(View.GONE);
        hoder.rightAnswer.setVisibility(View.GONE);

        hoder.index.setText("(" + (position + 1) + ")");
        // For T023 the field takes one character on a single line and displays it upper-case. The
        // watcher also upper-cases what it stores, so typing "b" shows "B" and records "B".
        if (question.getQuestionType().trim().equals(QuestionTypes.T023.toString())) {
            hoder.userAnswer.setSingleLine();
            hoder.userAnswer.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(1)
            });
            hoder.userAnswer.setTransformationMethod(new AllCapTransformationMethod());
        }

        // A stored record means the watcher has run for this sub-question. An emptied field still
        // leaves a record, with answer "" and score 0.
        if (subs.get(position).getStuAnswer() != null) {
            //设置用户答案
            hoder.userAnswer.setText(subs.get(position).getStuAnswer().getAnswer());
            // Puts the caret after the restored text so further typing appends to it.
            hoder.userAnswer.setSelection(hoder.userAnswer.getText().length());
            //已答题之后的处理
            if (question.getStuAnswer() != null) {
                //if语句添加类型条件，排除非做题模式
                if (type == 0 || (type == 1 && isSubmit == 1)) {
                    hoder.judge.setVisibility(View.VISIBLE);
                    // A sub-answer counts as right only when the trimmed answer equals the trimmed
                    // first entry of the answer list. For example, "B " against "B" is right, but
                    // "b" against "B" is wrong.
                    if (subs.get(position).getStuAnswer().getAnswer().trim()
                            .equals(subs.get(position).getAnswerList().get(0).getAnswer().trim())) {
                        hoder.judge.setBackgroundResource(R.drawable.right);
                    } else {
                        hoder.judge.setBackgroundResource(R.drawable.wrong);
                        //显示正确答案
                        hoder.rightAnswer.setVisibility(View.VISIBLE);
                        hoder.rightAnswer.setText(subs.get(position).getAnswerList().get(0).getAnswer().trim());
                    }
                }
            } else {
                if (type == 1 && isSubmit == 1) {
                    //显示对错状态
                    hoder.judge.setVisibility(View.VISIBLE);
                    if (subs.get(position).getStuAnswer().getAnswer().trim()
                            .equals(subs.get(position).getAnswerList().get(0).getAnswer().trim())) {
                        hoder.judge.setBackgroundResource(R.drawable.right);
                    } else {
                        hoder.judge.setBackgroundResource(R.drawable.wrong);
                        //显示正确答案
                        hoder.rightAnswer.setVisibility(View.VISIBLE);
                        hoder.rightAnswer.setText(subs.get(position).getAnswerList().get(0).getAnswer().trim());
                    }
                }
            }
        } else {
            // With no record the field is cleared, and whenever judging applies the row is marked
            // wrong with the correct answer shown.
            hoder.userAnswer.setText("");
            //已答题之后的处理
            if (question.getStuAnswer() != null) {
                //if语句添加类型条件，排除非做题模式
                if (type == 0 || (type == 1 && isSubmit == 1)) {
                    hoder.judge.setVisibility(View.VISIBLE);
                    hoder.judge.setBackgroundResource(R.drawable.wrong);
                    //显示正确答案
                    hoder.rightAnswer.setVisibility(View.VISIBLE);
                    hoder.rightAnswer.setText(subs.get(position).getAnswerList().get(0).getAnswer().trim());
                }
            } else {
                if (type == 1 && isSubmit == 1) {
                    //显示对错状态
                    hoder.judge.setVisibility(View.VISIBLE);
                    hoder.judge.setBackgroundResource(R.drawable.wrong);
                    //显示正确答案
                    hoder.rightAnswer.setVisibility(View.VISIBLE);
                    hoder.rightAnswer.setText(subs.get(position).getAnswerList().get(0).getAnswer().trim());
                }
            }
        }

        // DateDiff.setStartTime runs on both gaining and losing focus. On loss in test mode before
        // submit, the sub-question's current record is posted, and a row that was never typed in
        // sends nothing.
        hoder.userAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                DateDiff.setStartTime();
            /*光标离开编辑框时保存答案*/
                if (!hasFocus) {
                    //静默保存用户答案
                    if (type == 1 && isSubmit == 0) {
                        if (subs.get(position).getStuAnswer() != null) {
                            Log.e("静默保存答案", "静默保存答案");
                            Message msg = new Message();
                            // The message code Values.FINISH_HOMEWORK_TASK_ADD must match what the owning handler
                            // expects. Type6Adapter sends its save message with the same value.
                            msg.what = Values.FINISH_HOMEWORK_TASK_ADD;
                            msg.obj = subs.get(position).getStuAnswer();
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    //以下代码为获得焦点时弹出键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard when the field gains focus, rather than only
                    // showing it.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // Making the field focusable and requesting focus on a tap fires the focus listener above,
        // which brings up the keyboard.
        hoder.userAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
            }
        });

        // A new watcher is added on each bind and tied to this row's sub-question. The removal near the
        // top of this method drops the previous one.
        hoder.userAnswer.addTextChangedListener(new MyTextWatcher(subs.get(position)));


        return convertView;
    }

    private class ViewHolder {
        TextView index;
        QuesEditText userAnswer;
        ImageView judge;
        TextView rightAnswer;
    }

    /**
     * Holds the one sub-question it scores, so each row's edits update only that row's record.
     */
    private class MyTextWatcher implements TextWatcher {

        private Question sub;

        public MyTextWatcher(Question sub) {
            this.sub = sub;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                String userAns = s.toString().trim();

                Log.e("Type21Or23Adapter", "userAns: " + userAns);
                // Only T023 answers are upper-cased. The key is trimmed but not case-folded, so
                // other types must match its case exactly.
                if (!userAns.equals("") && question.getQuestionType().trim().equals(QuestionTypes.T023.toString())) {
                    userAns = userAns.toUpperCase();
                }

                // Scoring is all or nothing. A sub-question worth 2 that matches gets 2; any other
                // text, including an empty field, gets 0.
                float score = 0;
                if (userAns.equals(sub.getAnswerList().get(0).getAnswer().trim())) {
                    score = sub.getScore();
                }

                int stars = QuestionUtil.calculateStarsNum(question.getQuestionType(), score, 0);
                Log.e("Type21Or23Adapter", "stars: " + stars);

                // Each edit replaces the whole record, with the elapsed minutes taken at the
                // moment of that keystroke.
                AnswerRecord ar = new AnswerRecord(sub.getQuestionID(), userAns, score,
                        sub.getScore(), stars, DateDiff.getMinutes());

                sub.setStuAnswer(ar);

            }
        }
    }
}
