/*
 * Builds a survey form at runtime from the stored questions of the task's survey, with one Row per
 * question in numeric ordervalue order. Each Row holds its widgets and current answer. Radio and
 * multiple choice changes call `updateVisibility`, which re-evaluates `isShown` for every row so
 * child questions appear or disappear. Picture capture records the row index in `pendingRow` and,
 * together with `cameraPath`, keeps it across recreation until `onActivityResult` gives that row
 * its image and PictureData. `save` checks the visible required rows, creates or reuses the
 * submission, replaces its answers with one per visible row and finishes.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.survey;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;


import com.melvovio.boost.R;
import com.melvovio.boost.helpers.BitmapRotator;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.ImageUtils;
import com.melvovio.boost.helpers.LocationHelper;
import com.melvovio.boost.helpers.PermissionUtil;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.enitities.PictureData;
import com.melvovio.boost.helpers.enitities.PossibleAnswer;
import com.melvovio.boost.helpers.enitities.Survey;
import com.melvovio.boost.helpers.enitities.Surveyquestion;
import com.melvovio.boost.helpers.enitities.Surveyquestionanswer;
import com.melvovio.boost.helpers.enitities.Surveysubmission;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.instructions.Instruction;
import com.melvovio.boost.helpers.instructions.InstructionType;
import com.melvovio.boost.helpers.instructions.InstructionsUtil;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fills in one submission of the task's survey ("id" = Task row id). With "submission" (row id)
 * the stored answers are shown and saved over; "completed" makes the screen read-only. Saving
 * stores the submission and one answer per shown question for ActivitiesFragment to upload: the
 * possible answer id (radio), a JSON array of ids (multiple choice), the text, or the local file
 * path (picture, signature).
 */
public class SurveyActivity extends BaseActivity {

    /**
     * Question type strings; any type not listed here is handled as a text question.
     */
    private static final String TYPE_RADIO = "radio";
    private static final String TYPE_MULTICHOICE = "multiplechoice";
    private static final String TYPE_PICTURE = "picture";
    private static final String TYPE_SIGNATURE = "signature";

    /**
     * Matched in onActivityResult; other request codes are ignored.
     */
    private static final int CODE_CAMERA = 4101;
    private static final int CODE_GALLERY = 4102;

    private Task task;
    private Survey survey;
    /**
     * Null for a new submission until save creates one.
     */
    private Surveysubmission submission;
    private boolean completed;

    /**
     * Rows in display order; pendingRow indexes this list, which is rebuilt in the same order
     * after recreation.
     */
    private List<Row> rows = new ArrayList<>();
    /** Rows by question id, for the parent lookup of child questions. */
    private Map<String, Row> rowsById = new HashMap<>();

    /** Row waiting for the camera or gallery result, and the camera's output file. */
    private int pendingRow = -1;
    /**
     * Path returned by FileHelper.startCamera; saved with pendingRow so a recreated activity can
     * still find the captured file.
     */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Restored before the rows are rebuilt; the same query order puts the same question back
        // at the saved index.
        if (savedInstanceState != null) {
            pendingRow = savedInstanceState.getInt("pendingRow", -1);
            cameraPath = savedInstanceState.getString("cameraPath");
        }

        completed = getIntent().getBooleanExtra("completed", false);
        // "id" is the Task row id; 0 is the default when the extra is missing.
        task = Task.findById(Task.class, getIntent().getLongExtra("id", 0));
        // The query must return at least one survey, since get(0) is taken without a check.
        survey = Survey.find(Survey.class, "surveyid = ? AND taskid = ?", task.getSurvey_id(), task.getTaskid()).get(0);
        getActionBar().setTitle(survey.getName());

        // Keyed by question id string; without a "submission" extra the map stays empty and every
        // Row starts blank.
        Map<String, Surveyquestionanswer> answers = new HashMap<>();
        if (getIntent().hasExtra("submission")) {
            submission = Surveysubmission.findById(Surveysubmission.class, getIntent().getLongExtra("submission", 0));
            // The submission column holds the submission's row id as a string.
            for (Surveyquestionanswer answer : Surveyquestionanswer.find(Surveyquestionanswer.class, "submission = ?", String.valueOf(submission.getId()))) {
                answers.put(answer.getSurveyquestion_id(), answer);
            }
        }

        LinearLayout parent = findViewById(R.id.survey_activity_parent);
        // The survey-level instruction is added first, above all questions.
        if (survey.isHasInstruction()) {
            parent.addView(getInstructionView(parent, InstructionType.SURVEY, survey.getSurvey_id(), survey.getInstructionTimestamp()));
        }

        // Adding 0 makes SQLite sort ordervalue as a number, so "10" comes after "9" instead of
        // before "2".
        List<Surveyquestion> questions = Surveyquestion.find(Surveyquestion.class, "surveyid = ? AND taskid = ?",
                new String[]{task.getSurvey_id(), task.getTaskid()}, null, "ordervalue +0", null);
        for (Surveyquestion question : questions) {
            Row row = new Row(question, answers.get(question.getQuestionid()));
            rows.add(row);
            // With a duplicate question id, the later row replaces the earlier one in the map
            // while both stay in rows.
            rowsById.put(question.getQuestionid(), row);
            parent.addView(row.container);
        }
        // Run only after all rows exist, because a child's parent may come later in the order and
        // isShown looks it up in rowsById.
        updateVisibility();

        // The submit button is added only for open tasks, so a read-only screen has no way to
        // save.
        if (!completed) {
            View submitView = getLayoutInflater().inflate(R.layout.survey_submit, parent, false);
            submitView.findViewById(R.id.survey_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            parent.addView(submitView);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so a result that arrives after recreation still reaches the right row.
        outState.putInt("pendingRow", pendingRow);
        outState.putString("cameraPath", cameraPath);
    }

    /**
     * Shared by survey and question instructions; `type` chooses which open and download functions
     * are used.
     */
    private View getInstructionView(ViewGroup parent, final int type, final String id, final String timestamp) {
        View view = getLayoutInflater().inflate(R.layout.survey_activity_instruction, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or outdated file is downloaded in the background; the next tap opens it.
                if (FileHelper.isInstructionFileExist(new Instruction(type, id, timestamp))) {
                    if (type == InstructionType.SURVEY) {
                        InstructionsUtil.openSurveyInstruction(SurveyActivity.this, id);
                    } else {
                        InstructionsUtil.openQuestionInstruction(SurveyActivity.this, id);
                    }
                } else {
                    if (type == InstructionType.SURVEY) {
                        InstructionsUtil.downloadSurvey(id, timestamp);
                    } else {
                        InstructionsUtil.downloadQuestion(id, timestamp);
                    }
                    // The toast appears only when a download was started, not when the file opens.
                    Toast.makeText(SurveyActivity.this, R.string.survey_activity_instruction_downloading, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    /**
     * A child question is shown while its parent is shown and, for a radio or multiple choice
     * parent, one of the parent's selected answers is in the child's parent answer ids.
     */
    private boolean isShown(Row row) {
        // Questions without a parent are always shown.
        if (!row.question.hasParentid()) {
            return true;
        }
        Row parent = rowsById.get(row.question.getParentid());
        // The recursion climbs the parent chain, so a hidden ancestor hides every descendant, and
        // a parent id with no row hides the child.
        if (parent == null || !isShown(parent)) {
            return false;
        }
        // A parent that is not a choice question has no selection, so the child just follows the
        // parent's visibility.
        if (parent.selected == null) {
            return true;
        }
        // For example, a parent with selected ["a2"] shows a child whose parent answer ids contain
        // "a2"; an empty selection hides all its children.
        for (String id : parent.selected) {
            if (row.question.containsParentAnswerId(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the container's visibility is set here; save reads it back to decide which rows to
     * check and store.
     */
    private void updateVisibility() {
        for (Row row : rows) {
            row.container.setVisibility(isShown(row) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hidden questions are neither checked nor stored. An edited submission that was already sent
     * is marked 2 so that the upload sends it as an update.
     */
    private void save() {
        for (Row row : rows) {
            // The first visible required empty row stops the save, scrolls to it, and nothing is
            // written.
            if (row.container.getVisibility() == View.VISIBLE && row.question.isRequired() && row.isEmpty()) {
                DialogHelper.showMessage(this, getString(R.string.survey_activity_required, row.question.getQuestion()));
                ((ScrollView) findViewById(R.id.survey_activity_scroll)).smoothScrollTo(0, row.container.getTop());
                return;
            }
        }

        if (submission == null) {
            submission = new Surveysubmission();
            // The submission is given the current date string and the task.
            submission.setData(survey.getSurvey_id(), StringUtil.formatDateToString(new Date()), task);
        } else {
            // Existing answers are deleted first, so editing replaces the answers instead of
            // adding to them.
            for (Surveyquestionanswer answer : Surveyquestionanswer.find(Surveyquestionanswer.class, "submission = ?", String.valueOf(submission.getId()))) {
                answer.delete();
            }
            if (submission.getPosted() != 0) {
                submission.setPosted(2).save();
            }
        }

        for (Row row : rows) {
            if (row.container.getVisibility() == View.VISIBLE) {
                // getValue may write a signature file first; pictureData is null for rows without
                // an image.
                Surveyquestionanswer answer = new Surveyquestionanswer(row.question.getQuestionid(), row.getValue(), submission);
                answer.setPictureData(row.pictureData);
            }
        }
        // Closes the screen right after the answers are written.
        finish();
    }

    private void takePicture(final Row row) {
        if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
            // Calls itself again once permission is answered; pendingRow is set only when the
            // camera is really started.
            PermissionUtil.request(this, () -> takePicture(row), Manifest.permission.CAMERA);
            return;
        }
        // Row does not override equals, so indexOf finds this exact instance.
        pendingRow = rows.indexOf(row);
        cameraPath = FileHelper.startCamera(this, "JPEG_", CODE_CAMERA);
    }

    private void choosePicture(Row row) {
        pendingRow = rows.indexOf(row);
        FileHelper.choosePicture(this, CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores foreign request codes, cancelled results and an index outside the current rows.
        if ((requestCode != CODE_CAMERA && requestCode != CODE_GALLERY) || resultCode != RESULT_OK
                || pendingRow < 0 || pendingRow >= rows.size()) {
            return;
        }
        String path;
        if (requestCode == CODE_GALLERY) {
            // FileHelper.copy stores a scaled JPEG copy in the Pictures folder.
            Uri copy = data == null ? null : FileHelper.copy(this, data.getData());
            if (copy == null) {
                return;
            }
            path = copy.getPath();
        } else {
            // The camera file is passed through BitmapRotator before the row shows it.
            BitmapRotator.rotate(cameraPath);
            path = cameraPath;
        }
        Row row = rows.get(pendingRow);
        // setPath stores the path and updates the row's image or signature view.
        row.setPath(path);

        // A new PictureData replaces any stored one, recording whether the image came from the
        // gallery and the current date.
        final PictureData pictureData = new PictureData();
        try {
            pictureData.setFromGallery(requestCode == CODE_GALLERY);
            pictureData.setDate(StringUtil.formatDateToString(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        row.pictureData = pictureData;
        // The callback writes into the same PictureData object the row already holds instead of
        // replacing it.
        new LocationHelper(this, locationData -> {
            try {
                pictureData.setLocationData(locationData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).find();
    }

    /**
     * Writes the drawn signature as a PNG into the app's files folder and returns its path, or ""
     * when it cannot be written.
     */
    private String saveSignature(SignatureView view) {
        // The bitmap has the view's size, and draw() renders the white background, any stored
        // signature and the strokes into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The millisecond timestamp gives each saved signature its own file name.
        String filename = "sigrature_" + System.currentTimeMillis() + ".png";
        try {
            FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // The absolute path is what getValue returns as the answer value.
        return getFilesDir() + "/" + filename;
    }

    /**
     * One question on screen with its answer. selected is used by radio and multiple choice
     * questions, text by text questions, path (and signature) by picture and signature questions.
     */
    private final class Row {

        final Surveyquestion question;
        final LinearLayout container;
        /**
         * Non-null only for radio and multiple choice rows; isEmpty, getValue and the question
         * label lookup test it to tell choice rows apart.
         */
        List<String> selected;
        /**
         * Non-null only for text rows.
         */
        EditText text;
        ImageView image;
        SignatureView signature;
        /**
         * An empty string means no picture.
         */
        String path = "";
        /**
         * Metadata for the current image; cleared with the image and replaced for each new one.
         */
        PictureData pictureData;

        Row(Surveyquestion question, Surveyquestionanswer answer) {
            this.question = question;
            // A null answer leaves every widget blank.
            String value = answer != null ? answer.getValue() : null;
            if (answer != null) {
                pictureData = answer.getPictureData();
            }

            container = new LinearLayout(SurveyActivity.this);
            container.setOrientation(LinearLayout.VERTICAL);
            if (question.isHasInstruction()) {
                container.addView(getInstructionView(container, InstructionType.QUESTION, question.getQuestionid(), question.getInstructionTimestamp()));
            }

            String type = question.getQuestiontype();
            View view;
            if (TYPE_RADIO.equals(type) || TYPE_MULTICHOICE.equals(type)) {
                selected = new ArrayList<>();
                // For example "[\"a1\",\"a3\"]" gives ["a1", "a3"], while a plain "a1" fails to
                // parse as JSON and is kept as one id.
                if (value != null && !value.isEmpty()) {
                    // Multiple choice answers are a JSON array of ids, radio answers one id.
                    try {
                        JSONArray array = new JSONArray(value);
                        for (int i = 0; i < array.length(); i++) {
                            selected.add(array.optString(i));
                        }
                    } catch (JSONException e) {
                        selected.add(value);
                    }
                }
                view = TYPE_RADIO.equals(type) ? getRadioView() : getMultiChoiceView();
            } else if (TYPE_PICTURE.equals(type) || TYPE_SIGNATURE.equals(type)) {
                // A stored empty value hides the image.
                view = getPictureView(TYPE_SIGNATURE.equals(type));
                if (value != null) {
                    setPath(value);
                }
            } else {
                view = getLayoutInflater().inflate(R.layout.survey_activity_text, container, false);
                text = view.findViewById(R.id.survey_activity_answer);
                // A null value shows an empty field.
                text.setText(value);
                text.setEnabled(!completed);
            }
            ((TextView) view.findViewById(selected != null ? R.id.survey_question : R.id.survey_activity_question)).setText(getQuestionText());
            container.addView(view);
        }

        private String getQuestionText() {
            return question.isRequired() ? question.getQuestion() + " *" : question.getQuestion();
        }

        private List<PossibleAnswer> getPossibleAnswers() {
            // Possible answers are linked by this question's row id as a string, not by its
            // question id.
            return PossibleAnswer.find(PossibleAnswer.class, "surveyquestion = ?", String.valueOf(question.getId()));
        }

        private View getRadioView() {
            View view = getLayoutInflater().inflate(R.layout.survey_radio, container, false);
            RadioGroup group = view.findViewById(R.id.survey_radioGroup);
            for (final PossibleAnswer possibleAnswer : getPossibleAnswers()) {
                View cell = getLayoutInflater().inflate(R.layout.survey_radio_cell, group, false);
                RadioButton button = cell.findViewById(R.id.survey_radio_button);
                // A fresh id for each button lets the RadioGroup tell the buttons apart and keep
                // only one checked; inflated cells would otherwise share an id.
                button.setId(View.generateViewId());
                button.setText(possibleAnswer.getValue());
                button.setChecked(selected.contains(possibleAnswer.getAnswerid()));
                button.setEnabled(!completed);
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the newly checked button updates `selected`; the uncheck event of
                        // the previous button is ignored, so it always holds at most one id.
                        if (isChecked) {
                            selected.clear();
                            selected.add(possibleAnswer.getAnswerid());
                            updateVisibility();
                        }
                    }
                });
                group.addView(cell);
            }
            return view;
        }

        private View getMultiChoiceView() {
            View view = getLayoutInflater().inflate(R.layout.survey_multi, container, false);
            LinearLayout group = view.findViewById(R.id.survey_group);
            for (final PossibleAnswer possibleAnswer : getPossibleAnswers()) {
                View cell = getLayoutInflater().inflate(R.layout.survey_multi_cell, group, false);
                CheckBox checkBox = cell.findViewById(R.id.survey_multichoice_button);
                checkBox.setId(View.generateViewId());
                checkBox.setText(possibleAnswer.getValue());
                checkBox.setChecked(selected.contains(possibleAnswer.getAnswerid()));
                checkBox.setEnabled(!completed);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The id is removed first, so checking a box again does not add it twice.
                        selected.remove(possibleAnswer.getAnswerid());
                        if (isChecked) {
                            selected.add(possibleAnswer.getAnswerid());
                        }
                        updateVisibility();
                    }
                });
                group.addView(cell);
            }
            return view;
        }

        private View getPictureView(boolean isSignature) {
            View view = getLayoutInflater().inflate(R.layout.survey_activity_picture, container, false);
            image = view.findViewById(R.id.survey_activity_image);
            if (isSignature) {
                signature = new SignatureView(SurveyActivity.this);
                signature.setEnabled(!completed);
                FrameLayout frame = view.findViewById(R.id.survey_activity_signature);
                frame.addView(signature, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                frame.setVisibility(View.VISIBLE);
                // Signature rows hide the camera and gallery buttons and keep only clear.
                view.findViewById(R.id.survey_activity_camera).setVisibility(View.GONE);
                view.findViewById(R.id.survey_activity_gallery).setVisibility(View.GONE);
            }
            if (completed) {
                // On a completed task the whole button bar is hidden.
                view.findViewById(R.id.survey_activity_buttons).setVisibility(View.GONE);
            }
            view.findViewById(R.id.survey_activity_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePicture(Row.this);
                }
            });
            view.findViewById(R.id.survey_activity_gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePicture(Row.this);
                }
            });
            view.findViewById(R.id.survey_activity_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear drops the path, the picture metadata and any drawn strokes together.
                    setPath("");
                    pictureData = null;
                    if (signature != null) {
                        signature.clear();
                    }
                }
            });
            return view;
        }

        void setPath(String path) {
            this.path = path;
            if (signature != null) {
                // For signature rows the stored image is drawn under the strokes; the ImageView is
                // not used.
                signature.bitmap = path.isEmpty() ? null : BitmapFactory.decodeFile(path);
                signature.invalidate();
            } else if (path.isEmpty()) {
                image.setVisibility(View.GONE);
            } else {
                // The image is decoded sampled to about 500 by 500.
                image.setImageDrawable(ImageUtils.decodeSampledBitmapFromPath(path, 500, 500, getResources()));
                image.setVisibility(View.VISIBLE);
            }
        }

        boolean isEmpty() {
            if (selected != null) {
                return selected.isEmpty();
            }
            if (text != null) {
                return text.getText().toString().trim().isEmpty();
            }
            // A picture or signature row is empty only with no path and nothing drawn.
            return path.isEmpty() && (signature == null || !signature.drawn);
        }

        String getValue() {
            if (selected != null) {
                if (TYPE_RADIO.equals(question.getQuestiontype())) {
                    // A radio row returns its single id, or "" with nothing selected.
                    return selected.isEmpty() ? "" : selected.get(0);
                }
                // A multiple choice row returns a JSON array, e.g. ["a1","a3"], or "[]" with
                // nothing checked.
                return new JSONArray(selected).toString();
            }
            if (text != null) {
                return text.getText().toString();
            }
            if (signature != null && signature.drawn) {
                // Each call with a drawn signature writes a new PNG and replaces the path; a
                // failed write leaves the path "".
                path = saveSignature(signature);
            }
            return path;
        }
    }

    /**
     * Plain drawing surface for signature questions. A stored signature is drawn underneath the
     * new strokes; drawn tells whether the user has drawn since it was shown or cleared.
     */
    private static final class SignatureView extends View {

        /**
         * Anti-aliased black strokes, 6 pixels wide.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path strokes = new Path();
        private Bitmap bitmap;
        /**
         * Set by any touch and reset only by clear; loading a stored signature through setPath
         * does not set it.
         */
        private boolean drawn;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            setBackgroundColor(Color.WHITE);
        }

        void clear() {
            strokes.reset();
            bitmap = null;
            drawn = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                // The stored bitmap is stretched to fill the whole view.
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
            }
            canvas.drawPath(strokes, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Keeps the ScrollView from taking over while signing.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A down event starts a new subpath; every other action, including up and cancel,
                // extends it with a line to the touch point.
                strokes.moveTo(event.getX(), event.getY());
            } else {
                strokes.lineTo(event.getX(), event.getY());
            }
            drawn = true;
            invalidate();
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
