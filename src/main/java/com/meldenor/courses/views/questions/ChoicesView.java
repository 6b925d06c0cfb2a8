/*
 * Renders a question's answer choices as ChoiceView rows with separator views between them, tracks
 * the selected choices, and reports an attempt once as many are selected as are marked correct.
 * setChoices adds or removes rows only as the count changes and builds a shuffle map from display
 * slot to choice. updateViews binds every row through that map and switches between an open look
 * and an answered or review look. setAnswered and setIsReview feed state in from outside; onClick
 * changes only the selection and never marks the view answered.
 */
package com.meldenor.courses.views.questions;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anddev.utils.APIUtils;
import com.meldenor.courses.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * ChoicesView
 *
 * Render multiple {@link ChoiceView} for question choices (single or multiple correct answers)<br>
 * Shuffling answers is optional<br>
 * <br>
 *
 */
public class ChoicesView extends RelativeLayout implements View.OnClickListener {


    /**
     * Receives the selected choices' local and server IDs in choicesList order, with isCorrect
     * true only when every selected choice is marked correct.
     */
    public interface OnAttemptListener {
        void onAttempt(long choicesIDs[], String[] choicesServerIDs, boolean isCorrect);
    }


    /**
     * Data for one choice; setChoices compares serverId, isCorrect and the sections' type and
     * content to decide whether rows need rebinding.
     */
    public static class QChoice {

        private final Long id;
        private final String serverId;
        private final boolean isCorrect;
        private final List<QSectionsView.QSection> sectionsList;

        public QChoice(Long id, String serverId, boolean isCorrect, List<QSectionsView.QSection> sections) {
            this.id = id;
            this.serverId = serverId;
            this.isCorrect = isCorrect;
            this.sectionsList = sections;
        }

        public Long getId() { return id; }
        public String getServerId() { return serverId; }
        public boolean isCorrect() { return isCorrect; }
        public List<QSectionsView.QSection> getSections() { return sectionsList; }
    }



    private final List<QChoice> choicesList = new ArrayList<>();
    /**
     * IDs of the currently selected choices, replaced by setAnswered and toggled by onClick.
     */
    private final Set<Long> selectedIDs = new HashSet<>();
    /**
     * Maps a display slot (0 for the first row) to an index in choicesList; rows carry that index
     * as their tag so clicks can find their choice.
     */
    private final SparseIntArray shuffleMap = new SparseIntArray();
    private OnAttemptListener listener = null;
    /**
     * Number of choices marked correct, recounted by each updateViews; onClick reports an attempt
     * when the selection reaches this size.
     */
    private int correctCount = 0;
    private boolean isAnswered = false;
    private boolean shuffleAnswers = true;
    private boolean isReview = false;

    private final int SEPARATOR_HEIGHT;
    private final int SEPARATOR_COLOR;


    private final View shadowUp_V;
    private final View shadowDown_V;
    private final View background_V;
    private final TextView title_TV;
    private final LinearLayout container_V;

    public ChoicesView(Context context) { this(context, null); }
    public ChoicesView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public ChoicesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.v_choices, this, true);

        SEPARATOR_HEIGHT = getResources().getDimensionPixelSize(R.dimen.separator);
        SEPARATOR_COLOR = getResources().getColor(R.color.separator);

        shadowUp_V = findViewById(R.id.shadowUp_V);
        shadowDown_V = findViewById(R.id.shadowDown_V);
        background_V = findViewById(R.id.background_V);
        title_TV = (TextView) findViewById(R.id.title_TV);
        container_V = (LinearLayout) findViewById(R.id.container_V);
    }


    public void setIsReview(boolean isReview) {
        if(this.isReview != isReview) {
            this.isReview = isReview;
            updateViews();
        }
    }

    /**
     * The shuffle map is rebuilt only when the number of rows changes, so a new set of choices
     * with the same count keeps the previous order.
     */
    public void setChoices(List<QChoice> choices) {
        //Reuse existing separator and choice views, adding or removing only the difference

        boolean needReshuffleAnswers = false;
        boolean needUpdateViews = false;

        if(choices != null && choices.size() != 0) {

            int currentSize = container_V.getChildCount();
            // Example: 3 choices give 7 children, separators at 0, 2, 4, 6 and rows at 1, 3, 5.
            int newSize = choices.size() * 2 + 1; //separator -> {0,2,4,...}; view -> {1,3,5,...}

            if(currentSize > newSize) {
                needReshuffleAnswers = true;
                needUpdateViews = true;
                // Dropping trailing children keeps the last child a separator, since newSize is
                // odd.
                container_V.removeViews(newSize, currentSize - newSize);
            } else if(currentSize < newSize) {
                needReshuffleAnswers = true;
                needUpdateViews = true;
                Context context = getContext();
                for(int i=currentSize; i<newSize; i++) {
                    if (i % 2 == 0) {
                        View view = new View(context);
                        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT));
                        view.setBackgroundColor(SEPARATOR_COLOR);
                        container_V.addView(view);
                    } else {
                        ChoiceView view = new ChoiceView(context);
                        view.setOnClickListener(this);
                        container_V.addView(view);
                    }
                }
            }

            //Random Shuffle Answers
            if(needReshuffleAnswers) {
                // Each slot takes one of the positions not yet used, giving a random permutation:
                // with size 3, slot 0 draws from 3 entries, slot 1 from 2 and slot 2 takes the
                // last; positions.remove gets an int index, so it removes by index. With shuffling
                // off, slot i maps to choice i.
                shuffleMap.clear();
                Random rand = new Random();
                int size = choices.size();
                ArrayList<Integer> positions = new ArrayList<>();
                for(int i=0; i<size; i++) {
                    positions.add(i);
                }
                for(int i=0; i<choices.size(); i++) {
                    shuffleMap.put(i, shuffleAnswers ? positions.remove(rand.nextInt(size - i)) : i);
                }
            }

            //Only check content, if size is same
            if(!needUpdateViews && choicesList.size() == choices.size()) {
                // Same count and no rows added or removed: rows are rebound only if a choice at
                // the same index differs in server ID, correctness, section count, or any
                // section's type or content.
                for(int i=0; i<choices.size(); i++) {

                    QChoice currentChoice = choicesList.get(i);
                    QChoice newChoice = choices.get(i);

                    if (!currentChoice.serverId.equals(newChoice.serverId)
                            || currentChoice.isCorrect != newChoice.isCorrect) {

                        needUpdateViews = true;
                        break;
                    }
                    List<QSectionsView.QSection> currentSectionList = currentChoice.sectionsList;
                    List<QSectionsView.QSection> newSectionList = newChoice.sectionsList;
                    if(currentSectionList.size() != newSectionList.size()) {
                        needUpdateViews = true;
                        break;
                    }
                    boolean sectionsMatch = true;
                    for(int sectionIndex=0; sectionIndex<currentSectionList.size(); sectionIndex++) {
                        QSectionsView.QSection currentSection = currentSectionList.get(sectionIndex);
                        QSectionsView.QSection newSection = newSectionList.get(sectionIndex);
                        if (currentSection.getType() != newSection.getType()
                                || !currentSection.getContent().equals(newSection.getContent())) {
                            sectionsMatch = false;
                            break;
                        }
                    }
                    if(!sectionsMatch) {
                        needUpdateViews = true;
                        break;
                    }
                }
            }


            //New Data Collection
            choicesList.clear();
            // The list is replaced only after the comparison above, which reads the old entries.
            choicesList.addAll(choices);

            if(needUpdateViews) {
                updateViews();
            }
        } else {
            // The shuffle map is left as is; the next non-empty setChoices sees a size change and
            // rebuilds it.
            choicesList.clear();
            container_V.removeAllViews();
        }
    }


    /**
     * The incoming set is copied into this view's own set. Rows are rebound when the set contents
     * or the answered flag differ; an equal set (same size and containsAll) with the same flag
     * changes nothing.
     */
    public void setAnswered(boolean isAnswered, Set<Long> selectedIDs) {
        boolean needUpdateViews = true;
        if(this.selectedIDs.size() == selectedIDs.size()) {
            if (this.selectedIDs.containsAll(selectedIDs)) {
                needUpdateViews = false;
            }
        }

        this.selectedIDs.clear();
        this.selectedIDs.addAll(selectedIDs);

        if(this.isAnswered != isAnswered) {
            this.isAnswered = isAnswered;
            needUpdateViews = true;
        }
        if(needUpdateViews) {
            updateViews();
        }
    }

    public void setOnAttemptListener(OnAttemptListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only the next time setChoices rebuilds the shuffle map, that is when the number
     * of choices changes.
     */
    public void setShuffleAnswers(boolean shuffleAnswers) {
        this.shuffleAnswers = shuffleAnswers;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateViews() {
        // Letters follow display order, so the first row is labelled A whatever choice the shuffle
        // put there.
        char letter = 'A';
        boolean isCorrect = true;
        correctCount = 0;
        // Visits only odd children, the choice rows; slot (i-1)/2 is 0 for child 1, 1 for child 3
        // and so on.
        for(int i=1; i<container_V.getChildCount(); i+=2) {
            Integer actualIndex = shuffleMap.get((i-1)/2);
            QChoice choice = choicesList.get(actualIndex);

            ChoiceView choiceView = (ChoiceView) container_V.getChildAt(i);
            choiceView.setTag(actualIndex);
            choiceView.bind(String.valueOf(letter), choice.getSections());
            letter++;

            // Answered or review mode locks the rows and fades each in from transparent over 500
            // ms: green for a correct choice, red for a selected incorrect one, the normal button
            // drawable otherwise. Rows with a colored background use inverse text.
            if(isAnswered || isReview) {
                choiceView.setClickable(false);


                TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                        new ColorDrawable(Color.TRANSPARENT),
                        getResources().getDrawable(choice.isCorrect() ? R.color.q_green : selectedIDs.contains(choice.getId()) ? R.color.q_red : R.drawable.btn_borderless)});

                // setBackground needs API 16; older platforms use setBackgroundDrawable.
                if(APIUtils.SUPPORTS_JELLYBEAN) {
                    choiceView.setBackground(td);
                } else {
                    choiceView.setBackgroundDrawable(td);
                }

                td.startTransition(500);

                choiceView.setInverted(choice.isCorrect() || selectedIDs.contains(choice.getId()));

                //Answer has wrong choices
                if(!choice.isCorrect() && selectedIDs.contains(choice.getId())) {
                    // The title shows the wrong-answer text only when some selected choice is
                    // incorrect.
                    isCorrect = false;
                }
            } else {
                choiceView.setClickable(true);
                choiceView.setBackgroundResource(R.drawable.btn_borderless);
                choiceView.setSelected(selectedIDs.contains(choice.getId()));
                choiceView.setInverted(false);
            }
            if(choice.isCorrect()) {
                correctCount++;
            }
        }

        if(isAnswered || isReview) {
            background_V.setBackgroundColor(Color.TRANSPARENT);
            shadowUp_V.setVisibility(INVISIBLE);
            shadowDown_V.setVisibility(INVISIBLE);

            if(isCorrect) {
                title_TV.setText(R.string.correct_answer);
                title_TV.setTextColor(getResources().getColor(R.color.q_green));
            } else {
                title_TV.setText(R.string.wrong_answer);
                title_TV.setTextColor(getResources().getColor(R.color.q_red));
            }
        } else {
            background_V.setBackgroundColor(getResources().getColor(R.color.bg_primary));
            shadowUp_V.setVisibility(VISIBLE);
            shadowDown_V.setVisibility(VISIBLE);

            // With more than one correct choice the title names how many to pick; otherwise it
            // shows the generic prompt.
            title_TV.setText(correctCount > 1 ? getContext().getString(R.string.f_choose_x_answers, correctCount) : getContext().getString(R.string.choose_your_answer));
            title_TV.setTextColor(getResources().getColor(R.color.text_accent));
        }
    }

    @Override
    public void onClick(View v) {
        // The row's tag, set in updateViews, is the choice's index in choicesList, not its display
        // slot.
        Long choiceId = choicesList.get((Integer)v.getTag()).getId();
        if (selectedIDs.contains(choiceId)) {
            v.setSelected(false);
            selectedIDs.remove(choiceId);
        } else {
            v.setSelected(true);
            selectedIDs.add(choiceId);
        }
        // Example: with 2 correct choices, the first tap only selects; the second brings the count
        // to 2 and reports an attempt; tapping a selected row again deselects it and reports
        // nothing.
        if(selectedIDs.size() == correctCount) {
            long[] choicesIDs = new long[selectedIDs.size()];
            String[] choicesServerIDs = new String[selectedIDs.size()];
            boolean isCorrect = true;
            int index = 0;
            // Walks choicesList so the arrays come out in choice order; since the selection size
            // equals the correct count, all-correct here means exactly the correct choices were
            // picked.
            for(QChoice choice : choicesList) {
                if(selectedIDs.contains(choice.getId())) {
                    choicesIDs[index] = choice.getId();
                    choicesServerIDs[index] = choice.getServerId();
                    isCorrect = isCorrect && choice.isCorrect();
                    index++;
                }
            }
            // index falls short of the array length when a selected ID matches no current choice,
            // for example one left over from setAnswered, and then no attempt is reported.
            if(listener != null && index == choicesIDs.length) {
                listener.onAttempt(choicesIDs, choicesServerIDs, isCorrect);
            }
        }
    }
}
