/*
 * Shows one multiple-choice question on a scrollable page, with the question text, answer choices,
 * a floating hint card and an explanation. onCreate reads the course, topic and question IDs from
 * the arguments. onActivityCreated then starts up to five cursor loaders against the content
 * provider, and onLoadFinished sends each cursor to a bind method that turns its rows into section
 * lists for a view. When the choices view reports an attempt, the fragment posts one AttemptEvent
 * on the event bus. A later attempts cursor with stored choice IDs marks the question answered,
 * reveals the explanation and, for an answer just made here, scrolls to the choices. Bus events
 * for all-answered and card dismissal update the explanation's button state and close the hint
 * card.
 */
package com.meldenor.courses.ui.questions;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.meldenor.courses.R;
import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.ui.ViewPagerFragment;
import com.meldenor.courses.views.FloatingCardView;
import com.meldenor.courses.views.cards.HintCardView;
import com.meldenor.courses.views.cards.TitleCardView;
import com.meldenor.courses.views.questions.ChoicesView;
import com.meldenor.courses.views.questions.ExplanationView;
import com.meldenor.courses.views.questions.QSectionsView;
import com.meldenor.courses.views.questions.QuestionView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuestionFragment extends ViewPagerFragment implements LoaderManager.LoaderCallbacks<Cursor>, ChoicesView.OnAttemptListener {

    // arguments
    public static final String ARG_COURSE_ID = "ARG_COURSE_ID";
    public static final String ARG_TOPIC_ID = "ARG_TOPIC_ID";
    public static final String ARG_TOPIC_TITLE = "ARG_TOPIC_TITLE";
    public static final String ARG_QUESTION_ID = "ARG_QUESTION_ID";
    public static final String ARG_SHUFFLE_ANSWERS = "ARG_SHUFFLE_ANSWERS";
    public static final String ARG_IS_REVIEW = "ARG_IS_REVIEW";
    public static final String ARG_IS_ALL_ANSWERED = "ARG_IS_ALL_ANSWERED";

    // loaders
    private static final int LOADER_QUESTION = 1;
    private static final int LOADER_CHOICES = 2;
    private static final int LOADER_HINT = 3;
    private static final int LOADER_EXPLANATION = 4;
    private static final int LOADER_ATTEMPTS = 5;

    // widgets
    private ScrollView scroll_SV;
    private QuestionView question_V;
    private HintCardView hint_CV;
    private ChoicesView choices_V;
    private ExplanationView explanation_V;
    private FloatingCardView hint_FCV;

    // data
    private long courseId;
    private long topicId;
    private long questionId;
    private String topicTitle;
    /**
     * onCreate overwrites this default with Bundle.getBoolean, which yields false when the key is
     * absent, so arguments built without it turn shuffling off.
     */
    private boolean shuffleAnswers = true;
    private boolean isReview = false;
    /**
     * Stays false until bindAttempts sees no stored answer. onAttempt clears it before posting, so
     * a second tap before the attempts cursor reloads posts nothing. In review mode the attempts
     * loader never starts, so attempts are never posted.
     */
    private boolean canAnswer = false;
    /**
     * Set only by onAttempt and cleared by the delayed scroll in bindAttempts. The page therefore
     * scrolls after an answer given in this fragment, not when an already answered question is
     * opened.
     */
    private boolean isAnsweredNow = false;
    private boolean isAllAnswered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate and must be present, since getArguments()
        // is dereferenced at once; build the fragment through newInstance or makeArgs.
        Bundle args = getArguments();
        courseId = args.getLong(ARG_COURSE_ID);
        topicId = args.getLong(ARG_TOPIC_ID);
        questionId = args.getLong(ARG_QUESTION_ID);
        shuffleAnswers = args.getBoolean(ARG_SHUFFLE_ANSWERS);
        isReview = args.getBoolean(ARG_IS_REVIEW);
        isAllAnswered = args.getBoolean(ARG_IS_ALL_ANSWERED);
        topicTitle = args.getString(ARG_TOPIC_TITLE);

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // This subscription lasts until onDestroy, while the dismiss-card subscription holds only
        // between onResume and onPause.
        eventBus.register(this, QuestionsActivity.AllAnsweredEvent.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scroll_SV = (ScrollView) view.findViewById(R.id.scroll_SV);
        question_V = (QuestionView) view.findViewById(R.id.question_V);
        hint_CV = (HintCardView) view.findViewById(R.id.hint_CV);
        choices_V = (ChoicesView) view.findViewById(R.id.choices_V);
        explanation_V = (ExplanationView) view.findViewById(R.id.explanation_V);
        hint_FCV = (FloatingCardView) view.findViewById(R.id.hint_FCV);

        choices_V.setOnAttemptListener(this);
        choices_V.setShuffleAnswers(shuffleAnswers);
        hint_CV.setValues(courseId, topicId, topicTitle);

        hint_FCV.setFadeColor(getResources().getColor(R.color.bg_primary));
        // The peek size is 64dp in pixels plus the page indicator height; at a density of 2.0 that
        // is 128 px plus the indicator's pixel size.
        hint_FCV.setPeekSize((int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()) +
            getResources().getDimensionPixelSize(R.dimen.icon_page_indicator_height));

        // Only the bottom padding grows, by the page indicator height; the other three sides keep
        // the card's current values.
        hint_FCV.setCardPadding(hint_FCV.getCardPaddingLeft(), hint_FCV.getCardPaddingTop(),
            hint_FCV.getCardPaddingRight(),
            getResources().getDimensionPixelSize(R.dimen.icon_page_indicator_height) +
            hint_FCV.getCardPaddingBottom());

        // Sets the explanation button state from the isAllAnswered argument; AllAnsweredEvent
        // updates it later.
        updateActionButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(LOADER_QUESTION, null, this);
        getLoaderManager().initLoader(LOADER_CHOICES, null, this);

        // Review mode skips loading attempts, so no recorded answer is bound, canAnswer stays
        // false and bindExplanation shows the explanation instead.
        if (!isReview) {
            getLoaderManager().initLoader(LOADER_ATTEMPTS, null, this);
        }

        getLoaderManager().initLoader(LOADER_HINT, null, this);
        getLoaderManager().initLoader(LOADER_EXPLANATION, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again so the hint item's visibility matches the
        // current hint content.
        getSherlockActivity().supportInvalidateOptionsMenu();
        eventBus.register(this, TitleCardView.DismissCardEvent.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this, TitleCardView.DismissCardEvent.class);
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this, QuestionsActivity.AllAnsweredEvent.class);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.meldenor.courses.R.menu.question, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem hint_MI = menu.findItem(R.id.menu_hint);
        if (hint_MI != null) {
            // Before the view exists the item is hidden; bindHint invalidates the menu after
            // binding so this check runs again with content.
            hint_MI.setVisible(hint_CV != null ? hint_CV.hasHint() : false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_hint:
                // The hint button toggles the floating card: it dismisses the card when open and
                // opens it in any other state.
                if (hint_FCV.getCardState() == FloatingCardView.STATE_OPEN) {
                    hint_FCV.cardDismiss(true);
                } else {
                    hint_FCV.cardOpen(true);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Each row becomes one section in sections_order; a null or empty cursor binds an empty list,
     * which clears the view.
     */
    private void bindQuestion(Cursor c) {
        List<QSectionsView.QSection> sectionsList = new ArrayList<QSectionsView.QSection>();

        if (c != null && c.moveToFirst()) {
            int iType = c.getColumnIndex("sections_type");
            int iContent = c.getColumnIndex("sections_content");

            do {
                sectionsList.add(new QSectionsView.QSection(c.getInt(iType), c.getString(iContent)));
            } while (c.moveToNext());
        }

        question_V.bind(sectionsList);
    }

    /**
     * Rows arrive sorted by choices_order and then sections_order, so each choice's section rows
     * are contiguous and share sections_parent_id. For parent IDs 7, 7, 9: rows one and two
     * collect into one list, row three emits choice 7 with two sections and starts choice 9, and
     * the line after the loop emits 9 with one section.
     */
    private void bindChoices(Cursor c) {
        List<ChoicesView.QChoice> choicesList = new ArrayList<ChoicesView.QChoice>();
        List<QSectionsView.QSection> sectionsList;

        if (c != null && c.moveToFirst()) {
            int iIsCorrect = c.getColumnIndex("choices_is_correct");
            int iServerId = c.getColumnIndex("choices_server_id");

            int iParentId = c.getColumnIndex("sections_parent_id");
            int iType = c.getColumnIndex("sections_type");
            int iContent = c.getColumnIndex("sections_content");

            long parentId = 0;
            boolean isCorrect = false;
            String serverId = null;
            sectionsList = new ArrayList<QSectionsView.QSection>();

            do {
                long newParentId = c.getLong(iParentId);

                // A parentId of 0 means no group has started yet, so the first row supplies the
                // group's ID, correctness flag and server ID without emitting anything.
                if (parentId == 0) {
                    parentId = newParentId;

                    if (c.getInt(iIsCorrect) != 0) {
                        isCorrect = true;
                    } else {
                        isCorrect = false;
                    }

                    serverId = c.getString(iServerId);
                }

                // A new parent ID closes the current choice. Its flag and server ID come from that
                // choice's first row, and a fresh list starts for the next one.
                if (newParentId != parentId) {
                    choicesList.add(new ChoicesView.QChoice(parentId, serverId, isCorrect, sectionsList));
                    parentId = newParentId;

                    if (c.getInt(iIsCorrect) != 0) {
                        isCorrect = true;
                    } else {
                        isCorrect = false;
                    }

                    serverId = c.getString(iServerId);
                    sectionsList = new ArrayList<QSectionsView.QSection>();
                }

                sectionsList.add(new QSectionsView.QSection(c.getInt(iType), c.getString(iContent)));
            } while (c.moveToNext());

            // The last group is never followed by a differing row, so it is emitted here after the
            // loop.
            choicesList.add(new ChoicesView.QChoice(parentId, serverId, isCorrect, sectionsList));
        }

        // The review flag is set before the choices so the view already knows the mode when it
        // builds them.
        choices_V.setIsReview(isReview);
        choices_V.setChoices(choicesList);
    }

    private void bindHint(Cursor c) {
        List<QSectionsView.QSection> sectionsList = new ArrayList<QSectionsView.QSection>();

        if (c != null && c.moveToFirst()) {
            int iType = c.getColumnIndex("sections_type");
            int iContent = c.getColumnIndex("sections_content");

            do {
                sectionsList.add(new QSectionsView.QSection(c.getInt(iType), c.getString(iContent)));
            } while (c.moveToNext());
        }

        hint_CV.bind(sectionsList);
        getSherlockActivity().supportInvalidateOptionsMenu();
    }

    private void bindExplanation(Cursor c) {
        List<QSectionsView.QSection> sectionsList = new ArrayList<QSectionsView.QSection>();

        if (c != null && c.moveToFirst()) {
            int iType = c.getColumnIndex("sections_type");
            int iContent = c.getColumnIndex("sections_content");

            do {
                sectionsList.add(new QSectionsView.QSection(c.getInt(iType), c.getString(iContent)));
            } while (c.moveToNext());
        }

        explanation_V.bind(sectionsList);
        // In review mode the explanation is shown at once, without waiting for an attempt.
        if (isReview) {
            explanation_V.setExplanationVisible(true);
            updateActionButton();
        }
    }

    /**
     * Only the first attempts row is read. Its attempts_choices_ids field is a comma-separated
     * list: "12,,15" yields {12, 15} because empty pieces are skipped, and a null or empty field
     * leaves the question unanswered. A non-numeric piece makes Long.parseLong throw.
     */
    private void bindAttempts(Cursor c) {
        Set<Long> selectedIDs = new HashSet<Long>();
        boolean isAnswered = false;

        if (c != null && c.moveToFirst()) {
            int iChoicesIDs = c.getColumnIndex("attempts_choices_ids");
            String choicesIDsStr = c.getString(iChoicesIDs);

            if (!TextUtils.isEmpty(choicesIDsStr)) {
                isAnswered = true;
                String[] choicesIDs = choicesIDsStr.split(",");

                for (String choiceId : choicesIDs) {
                    if (choiceId.length() > 0) {
                        selectedIDs.add(Long.parseLong(choiceId));
                    }
                }
            }
        }

        choices_V.setAnswered(isAnswered, selectedIDs);
        explanation_V.setExplanationVisible(isAnswered);

        // The scroll runs only when this cursor shows an answer and onAttempt just posted one. It
        // is posted 100 ms later, and the runnable clears isAnsweredNow so that later reloads do
        // not scroll again.
        if (isAnswered && isAnsweredNow) {
            scroll_SV.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAnsweredNow = false;
                    scroll_SV.smoothScrollTo(0, choices_V.getTop());
                }
            }, 100);
        }

        // An unanswered question re-enables onAttempt, and an answered one blocks it.
        canAnswer = !isAnswered;
    }

    /**
     * Both flags go to the explanation view, which decides the button state from them.
     */
    private void updateActionButton() {
        explanation_V.bindState(isAllAnswered, isReview);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = null;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        // The attempts query passes a null projection and sort order, so it gets all columns in
        // the provider's order. An ID outside these cases leaves uri null.
        switch (id) {
            case LOADER_QUESTION:
                uri = CoursesProvider.uriCourseTopicQuestion(getActivity(), courseId, topicId, questionId);

                projection = new String[] {
                    "sections_content",
                    "sections_type",
                    "questions_server_id"
                };

                sortOrder = "sections_order";
                break;
            case LOADER_CHOICES:
                uri = CoursesProvider.uriCourseTopicQuestionChoices(getActivity(), courseId, topicId, questionId);

                projection = new String[] {
                    "choices_server_id",
                    "choices_is_correct",
                    "sections_parent_id",
                    "sections_content",
                    "sections_type"
                };

                // bindChoices groups rows by parent ID and depends on this ordering to keep each
                // choice's sections together.
                sortOrder = "choices_order,sections_order";
                break;
            case LOADER_ATTEMPTS:
                uri = CoursesProvider.uriCourseTopicQuestionAttempts(getActivity(), courseId, topicId, questionId);
                break;
            case LOADER_HINT:
                uri = CoursesProvider.uriCourseTopicQuestionHint(getActivity(), courseId, topicId, questionId);

                projection = new String[] {
                    "sections_content",
                    "sections_type"
                };

                sortOrder = "sections_order";
                break;
            case LOADER_EXPLANATION:
                uri = CoursesProvider.uriCourseTopicQuestionExplanation(getActivity(), courseId, topicId, questionId);

                projection = new String[] {
                    "sections_content",
                    "sections_type"
                };

                sortOrder = "sections_order";
                break;
        }

        return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
            case LOADER_QUESTION:
                bindQuestion(c);
                break;
            case LOADER_CHOICES:
                bindChoices(c);
                break;
            case LOADER_HINT:
                bindHint(c);
                break;
            case LOADER_EXPLANATION:
                bindExplanation(c);
                break;
            case LOADER_ATTEMPTS:
                bindAttempts(c);
                break;
        }
    }

    /**
     * Nothing needs releasing here, because the bind methods copy cursor data into new lists
     * rather than keeping the cursors.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Only the first attempt while canAnswer is true is posted. The view is updated later, when
     * the attempts cursor delivers the stored answer, not here.
     */
    @Override
    public void onAttempt(long[] choicesIDs, String[] choicesServerIDs, boolean isCorrect) {
        if (canAnswer) {
            canAnswer = false;
            isAnsweredNow = true;
            eventBus.post(new AttemptEvent(questionId, choicesIDs, choicesServerIDs, isCorrect));
        }
    }

    /**
     * Updates the explanation button whenever the answered-all state changes, for as long as the
     * fragment exists.
     */
    public void onEventMainThread(QuestionsActivity.AllAnsweredEvent event){
        isAllAnswered = event.isAllAnswered;
        updateActionButton();
    }

    /**
     * Delivered only while the fragment is resumed; closes the hint card with animation.
     */
    public void onEventMainThread(TitleCardView.DismissCardEvent event){
        hint_FCV.cardDismiss(true);
    }

    public static class NextQuestionEvent { }

    /**
     * Carries one attempt to the bus. The constructor stores the arrays it receives as given.
     */
    public static class AttemptEvent {
        public final long questionId;
        public final long[] choicesIDs;
        public final String[] choicesServerIDs;
        public final boolean isCorrect;

        public AttemptEvent(long questionId, long[] choicesIDs, String[] choicesServerIDs, boolean isCorrect) {
            this.questionId = questionId;
            this.choicesIDs = choicesIDs;
            this.choicesServerIDs = choicesServerIDs;
            this.isCorrect = isCorrect;
        }
    }

    /**
     * The fragment reads its state only from these arguments in onCreate, so this factory is the
     * way to create it.
     */
    public static QuestionFragment newInstance(long courseId, long topicId, String topicTitle, long questionId, boolean shuffleAnswers, boolean isReview, boolean isAllAnswered) {
        QuestionFragment f = new QuestionFragment();
        f.setArguments(makeArgs(courseId, topicId, topicTitle, questionId, shuffleAnswers, isReview, isAllAnswered));
        return f;
    }

    /**
     * Kept public so callers can build the same argument Bundle without creating a fragment.
     */
    public static Bundle makeArgs(long courseId, long topicId, String topicTitle, long questionId, boolean shuffleAnswers, boolean isReview, boolean isAllAnswered) {
        Bundle args = new Bundle();
        args.putLong(ARG_COURSE_ID, courseId);
        args.putLong(ARG_TOPIC_ID, topicId);
        args.putString(ARG_TOPIC_TITLE, topicTitle);
        args.putLong(ARG_QUESTION_ID, questionId);
        args.putBoolean(ARG_SHUFFLE_ANSWERS, shuffleAnswers);
        args.putBoolean(ARG_IS_REVIEW, isReview);
        args.putBoolean(ARG_IS_ALL_ANSWERED, isAllAnswered);
        return args;
    }
}
