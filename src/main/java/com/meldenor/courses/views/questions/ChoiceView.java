/*
 * Shows one answer choice as a letter label plus its content sections, using a layout inflated
 * into this view whose two children are looked up once in the constructor. Callers bind the letter
 * and sections, and can switch to an inverted color scheme that recolors the letter and passes the
 * flag on to the section view.
 */
package com.meldenor.courses.views.questions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenor.courses.R;

import java.util.List;

/**
 * ChoiceView
 *
 * View presenting a single choice: its letter and its content sections (-> {@link QSectionsView.QSection})<br>
 * <br>
 *
 */
public class ChoiceView extends RelativeLayout {


    private final TextView letter_TV;
    private final QSectionsView choice_QSV;

    public ChoiceView(Context context) { this(context, null); }
    public ChoiceView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public ChoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.v_choice, this, true);

        letter_TV = (TextView) findViewById(R.id.letter_TV);
        choice_QSV = (QSectionsView) findViewById(R.id.choice_QSV);
    }

    @SuppressLint("DefaultLocale")
    public void bind(String letter, List<QSectionsView.QSection> sections) {
        // A letter "b" is shown as "B."; the default-locale uppercase is why lint is suppressed
        // above.
        letter_TV.setText(letter.toUpperCase() + ".");
        choice_QSV.setSections(sections);
    }

    public void setInverted(boolean inverted) {
        letter_TV.setTextColor(inverted ? getResources().getColor(R.color.text_inverse) : getResources().getColor(R.color.text_secondary));
        choice_QSV.setInverted(inverted);
    }
}
