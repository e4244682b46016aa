// Stand-in for the CustomEditText library (com.libizo), which no registry here serves. The app
// calls only plain EditText members on it, so it is an AppCompatEditText with the layout
// constructors.
package com.libizo;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
