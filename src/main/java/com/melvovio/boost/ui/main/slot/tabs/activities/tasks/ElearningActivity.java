/*
 * Shows the e-learning questions stored locally for one task, lets the user pick answers, and
 * checks them against the answers stored as correct. onCreate loads the Task named by the "id"
 * intent extra and its first Elearning, then builds one view per radio or multiple-choice
 * question. The check listeners keep answersMap up to date, and the submit button becomes active
 * once every counted question has a selection. A click runs validateAnswers to fill
 * wrongAnswersMap. Any mismatches are sent with CreateWrongAnswersRequest; otherwise a
 * time-tracking request is made and, on success, the Elearning is saved as completed.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.Internet;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.enitities.Elearning;
import com.melvovio.boost.helpers.enitities.ElearningPossibleAnswer;
import com.melvovio.boost.helpers.enitities.ElearningQuestion;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.request.CreateTimetrackingRequest;
import com.melvovio.boost.helpers.request.CreateWrongAnswersRequest;
import com.melvovio.boost.helpers.request.util.RequestListener;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ElearningActivity extends BaseActivity {

	/**
	 * Bottom margin between answer options, in density-independent pixels; it is converted to
	 * screen pixels before use.
	 */
	private static final int RADIOBUTTON_MARGIN = 15;
	private static final String TAG = "ElearningActivity";
	public static final String TYPE_MULTICHOICE = "multiplechoice";
	public static final String TYPE_RADIO = "radio";

	public static final String POSSIBLE_ANSWER_ID = "possibleanswer_id";
	public static final String WOULD_BE_CORRECT = "wouldbecorrect";

	/**
	 * Selected answer ids per question, filled by the check listeners. Its size is compared with
	 * questionsCount to decide whether submitting is allowed.
	 */
	private Map<ElearningQuestion, List<Long>> answersMap = new HashMap<ElearningQuestion, List<Long>>();
	/**
	 * Wrong or missing answers keyed by question id as a string, each entry a JSON object. It is
	 * rebuilt by validateAnswers and cleared after it is sent.
	 */
	private Map<String, List<JSONObject>> wrongAnswersMap = new HashMap<String, List<JSONObject>>();

	private Elearning elearning;
	private ProgressDialog progressDialog;
	private Button submitButton;
	/**
	 * Number of questions that have at least one possible answer; it is incremented while the
	 * views are built.
	 */
	private int questionsCount;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elearning);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		initProgressDialog();
		initElearning();
		if (elearning != null) {
			getActionBar().setTitle(elearning.getName());
			showQuestions();
		}
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.Loading));
		progressDialog.setCancelable(false);
	}

	private void initElearning() {
		// A missing "id" extra falls back to 0.
		Task task = Task.findById(Task.class, getIntent().getLongExtra("id", 0));
		List<Elearning> elearnings = Elearning.find(Elearning.class, "taskid = ?", task.getTaskid());
		// Only the first Elearning found for the task is used. If there is none, or it is already
		// completed, the activity closes and elearning stays null, so onCreate skips building the
		// questions.
		if (elearnings.size() > 0 && !elearnings.get(0).isCompleted()) {
			elearning = elearnings.get(0);
		} else {
			finish();
		}
	}

	private void enableSubmitButton(boolean enable) {
		// The "completed" extra overrides the requested state, so a completed task's button can
		// never be enabled.
		enable = getIntent().getBooleanExtra("completed", false) ? false : enable;
		submitButton.setEnabled(enable);
		// The background is dimmed to half opacity (128 of 255) to show the disabled state.
		submitButton.getBackground().setAlpha(enable ? 255 : 128);
	}

	private void showQuestions() {
		// This must run before any question view is built, because it assigns the submitButton
		// field that the check listeners later enable or disable.
		final View submitButton = getSubmitButtonView(getIntent().getBooleanExtra("completed", false));
		View questionView = null;
		LinearLayout parent = findViewById(R.id.parent);
		// "+0" makes the stored order value sort numerically
		List<ElearningQuestion> questions = ElearningQuestion.find(ElearningQuestion.class, "elearningid = ? ORDER BY ordervalue +0", String.valueOf(elearning.getElearningid()));
		// Only questions shown with answer options can enter answersMap, so getRadioView and
		// getMultiChoiceView count them; other types get no view and are not counted.
		questionsCount = 0;
		for (ElearningQuestion question : questions) {
			String type = question.getQuestiontype();
			questionView = null;
			if (type.equals(TYPE_RADIO)) {
				questionView = getRadioView(question);
			} else if (type.equals(TYPE_MULTICHOICE)) {
				questionView = getMultiChoiceView(question);
			}
			if (questionView != null) {
				parent.addView(questionView);
			}
		}
		parent.addView(submitButton);
	}

	public View getRadioView(final ElearningQuestion question) {
		final View radioContainer = getLayoutInflater().inflate(R.layout.survey_radio, null);
		final TextView text = radioContainer.findViewById(R.id.survey_question);
		final RadioGroup group = radioContainer.findViewById(R.id.survey_radioGroup);

		text.setText(question.getQuestion());

		// Example: with a display density of 2.0, the 15 dp margin becomes 30 pixels.
		final float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIOBUTTON_MARGIN, getResources().getDisplayMetrics());
		final RadioGroup.LayoutParams marginParams = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		marginParams.setMargins(0, 0, 0, (int) margin);

		final List<ElearningPossibleAnswer> answers = ElearningPossibleAnswer.find(ElearningPossibleAnswer.class, "questionid = ?", String.valueOf(question.getElearningquestionid()));
		// With no answers the question shows only its text, cannot be answered and is not counted.
		if (answers == null) {
			return radioContainer;
		}
		if (!answers.isEmpty()) {
			questionsCount++;
		}

		for (int i = 0; i < answers.size(); i++) {
			final View cellContainer = getLayoutInflater().inflate(R.layout.survey_radio_cell, null);
			final RadioButton button = cellContainer.findViewById(R.id.survey_radio_button);
			final ElearningPossibleAnswer possibleAnswer = answers.get(i);
			button.setText(possibleAnswer.getValue());
			// View ids are the option positions 0 to n-1. The listener does not use them; it
			// captures possibleAnswer directly.
			button.setId(i);
			button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// A check adds the answer id to this question's list and an uncheck removes
					// it. In this listener the question's key stays in the map even after its list
					// becomes empty.
					if (answersMap.containsKey(question)) {
						List<Long> list = answersMap.get(question);
						if (isChecked) {
							list.add(possibleAnswer.getAnswerid());
						} else {
							list.remove(possibleAnswer.getAnswerid());
						}
					} else {
						List<Long> list = new LinkedList<Long>();
						list.add(possibleAnswer.getAnswerid());
						answersMap.put(question, list);
					}
					// Example: if questionsCount is 3 and only two questions have entries, 2 != 3
					// and the button stays disabled.
					enableSubmitButton(answersMap.size() == questionsCount);
				}
			});
			// Every option except the last gets the shared bottom-margin params, so no extra space
			// follows the final option.
			if (i < answers.size() - 1) {
				button.setLayoutParams(marginParams);
			}
			group.addView(cellContainer);
		}
		return radioContainer;
	}

	public View getMultiChoiceView(final ElearningQuestion question) {

		final View multiContainer = getLayoutInflater().inflate(R.layout.survey_multi, null);
		final TextView text = multiContainer.findViewById(R.id.survey_question);
		final LinearLayout group = multiContainer.findViewById(R.id.survey_group);

		text.setText(question.getQuestion());

		final float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIOBUTTON_MARGIN, getResources().getDisplayMetrics());
		final LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		marginParams.setMargins(0, 0, 0, (int) margin);

		final List<ElearningPossibleAnswer> answers = ElearningPossibleAnswer.find(ElearningPossibleAnswer.class, "questionid = ?", String.valueOf(question.getElearningquestionid()));
		// As with radio questions, a question without answers shows only its text and is not
		// counted.
		if (answers == null) {
			return multiContainer;
		}
		if (!answers.isEmpty()) {
			questionsCount++;
		}

		for (int i = 0; i < answers.size(); i++) {
			final View cellContainer = getLayoutInflater().inflate(R.layout.survey_multi_cell, null);
			final CheckBox checkBox = cellContainer.findViewById(R.id.survey_multichoice_button);
			final ElearningPossibleAnswer possibleAnswer = answers.get(i);
			checkBox.setText(possibleAnswer.getValue());
			checkBox.setId(i);
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					if (answersMap.containsKey(question)) {
						List<Long> list = answersMap.get(question);
						if (isChecked) {
							list.add(possibleAnswer.getAnswerid());
						} else {
							list.remove(possibleAnswer.getAnswerid());
							// Removing the key when the last box is unticked means
							// answersMap.size() counts only questions with at least one ticked
							// box.
							if (list.size() == 0) {
								answersMap.remove(question);
							}
						}
					} else {
						List<Long> list = new LinkedList<Long>();
						list.add(possibleAnswer.getAnswerid());
						answersMap.put(question, list);
					}
					enableSubmitButton(answersMap.size() == questionsCount);
				}
			});
			if (i < answers.size() - 1) {
				checkBox.setLayoutParams(marginParams);
			}
			group.addView(cellContainer);
		}
		return multiContainer;
	}

	public View getSubmitButtonView(final boolean completed) {
		View view = getLayoutInflater().inflate(R.layout.survey_submit, null);
		submitButton = view.findViewById(R.id.survey_submit);
		enableSubmitButton(false);
		if (!completed) {
			submitButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					validateAnswers();
					// validateAnswers leaves wrongAnswersMap non-empty only when some answer
					// differs from the stored correct set.
					if (!wrongAnswersMap.isEmpty()) {
						findViewById(R.id.elearning_wrong).setVisibility(View.VISIBLE);
						((ScrollView) findViewById(R.id.elearning_scroll_view)).smoothScrollTo(0, 0);
						sendWrongAnswersToServer();
						// The map is cleared after sending so the next submit starts from an empty
						// set. answersMap keeps the selections, and changing any of them can
						// enable the button again.
						wrongAnswersMap.clear();
						enableSubmitButton(false);
					} else {
						findViewById(R.id.elearning_wrong).setVisibility(View.GONE);
						// The button is disabled so the time-tracking request cannot be started
						// twice while it is in progress.
						finishTask();						
						enableSubmitButton(false);
					}
				}
			});
		}
		return view;
	}

	private void validateAnswers() {
		List<ElearningPossibleAnswer> correctAnswers;
		List<Long> selectedIds;
		// Only answered questions are checked, since unanswered ones have no key in answersMap.
		for (ElearningQuestion question : answersMap.keySet()) {
			selectedIds = answersMap.get(question);
			correctAnswers = ElearningPossibleAnswer.find(ElearningPossibleAnswer.class, "questionid = ? AND iscorrect = 1", String.valueOf(question.getElearningquestionid()));
			// An answer is right only when the selected ids equal the correct ids as a set.
			// Example: correct {5,7} with selected {5,9} has equal sizes, but 7 is missing, so it
			// is wrong. Selected {5} has a different size, so it is wrong at once.
			if (selectedIds.size() == correctAnswers.size()) {
				for (ElearningPossibleAnswer answer : correctAnswers) {
					if (!selectedIds.contains(answer.getAnswerid())) {
						collectWrongAnswers(question, correctAnswers);
						break;
					}
				}
			} else {
				collectWrongAnswers(question, correctAnswers);
			}
		}
		Logger.log(Logger.Type.ERROR, getClass().toString(), "Wrong answers: " + wrongAnswersMap);
	}

	private void collectWrongAnswers(ElearningQuestion question, List<ElearningPossibleAnswer> correctAnswers) {
		List<Long> selectedIds = answersMap.get(question);
		// For radio questions only the first selected id is reported, always with wouldbecorrect
		// 0.
		if (TYPE_RADIO.equals(question.getQuestiontype())) {
			try {
				JSONObject answer = new JSONObject();
				answer.put(POSSIBLE_ANSWER_ID, selectedIds.get(0));
				answer.put(WOULD_BE_CORRECT, 0);
				List<JSONObject> wrongAnswers = new LinkedList<JSONObject>();
				wrongAnswers.add(answer);
				wrongAnswersMap.put(String.valueOf(question.getElearningquestionid()), wrongAnswers);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			List<ElearningPossibleAnswer> allAnswers = ElearningPossibleAnswer.find(ElearningPossibleAnswer.class, "questionid = ?", String.valueOf(question.getElearningquestionid()));
			for (ElearningPossibleAnswer a : allAnswers) {
				// For multiple choice, each option whose stored correctness disagrees with its
				// selection is reported. Example: correct {5,7} and selected {5,9} report 7 with
				// wouldbecorrect 1 (correct but not ticked) and 9 with 0 (ticked but not correct).
				if ((a.getIscorrect() == 1 && !selectedIds.contains(a.getAnswerid()))
						|| (a.getIscorrect() == 0 && selectedIds.contains(a.getAnswerid()))) {
					try {
						JSONObject answer = new JSONObject();
						answer.put(POSSIBLE_ANSWER_ID, a.getAnswerid());
						answer.put(WOULD_BE_CORRECT, a.getIscorrect());
						String questionId = String.valueOf(question.getElearningquestionid());
						if (wrongAnswersMap.containsKey(questionId)) {
							wrongAnswersMap.get(questionId).add(answer);
						} else {
							List<JSONObject> wrongAnswers = new LinkedList<JSONObject>();
							wrongAnswers.add(answer);
							wrongAnswersMap.put(questionId, wrongAnswers);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void sendWrongAnswersToServer() {
		String taskId = String.valueOf(elearning.getTaskid());
		JSONObject wrongAnswersJson = new JSONObject();
		try {
			for (String key : wrongAnswersMap.keySet()) {
				// Each list's string form is parsed back into a JSONArray. The result looks like
				// {"12":[{"possibleanswer_id":9,"wouldbecorrect":0}]}.
				String json = wrongAnswersMap.get(key).toString();
				wrongAnswersJson.put(key, new JSONArray(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String wrongAnswers = wrongAnswersJson.toString();
		Logger.log(Logger.Type.ERROR, TAG, "sendWrongAnswersToServer:taskId: " + taskId);
		Logger.log(Logger.Type.ERROR, TAG, "wrongAnswers: " + wrongAnswers);
		// No listener is passed, so the activity stays open after sending and the user can change
		// answers and submit again.
		CreateWrongAnswersRequest.createWrongAnswers(this, taskId, wrongAnswers, null);
	}

	private void finishTask() {
		// The progress dialog is shown only when a connection exists. The isShowing checks below
		// make dismissing safe either way.
		if (Internet.isConnected(this)) {
			progressDialog.show();
		}
		RequestListener listener = new RequestListener() {
			public void onSuccess() {
				// Marked completed locally only when the time tracking is taken, so reopening the
				// screen finishes it immediately; after a failure the e-learning can be done again.
				elearning.setCompleted(true);
				elearning.save();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
			}

			// On failure the Elearning stays not completed, but the screen still closes.
			public void onError() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
			}
		};
		final List<Task> tasks = Task.find(Task.class, "taskid = ?", String.valueOf(elearning.getTaskid()));
		// If no Task matches the e-learning's taskid, no request is made and neither callback
		// runs, so the activity stays open.
		if (tasks.size() > 0) {
			CreateTimetrackingRequest.create(this, tasks.get(0).getGuid(), listener);
		}
	}

}
