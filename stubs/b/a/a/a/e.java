// Stand-in for the showcase/tooltip library's view (b.a.a.a.e, the name the app calls). Its
// builder a_2 takes the target view a(View), a shape a(d), the text b(String) and the dismiss
// button's text a(String); a() shows the tooltip over the activity, below the target, until its
// button is tapped.
package b.a.a.a;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.a.a.a.a.d;

public class e extends LinearLayout {

    e(Activity activity, View target, String text, String dismissText) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xCC000000);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        Button button = new Button(activity);
        button.setText(dismissText);
        button.setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
        addView(button);
        target.post(() -> {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            setY(location[1] + target.getHeight());
        });
    }

    public static class a_2 {
        private final Activity activity;
        private View target;
        private String text;
        private String dismissText;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        public a_2 a(View target) {
            this.target = target;
            return this;
        }

        public a_2 a(d shape) {
            return this;
        }

        public a_2 b(String text) {
            this.text = text;
            return this;
        }

        public a_2 a(String dismissText) {
            this.dismissText = dismissText;
            return this;
        }

        public e a() {
            e tooltip = new e(activity, target, text, dismissText);
            FrameLayout content = activity.findViewById(android.R.id.content);
            content.addView(tooltip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return tooltip;
        }
    }
}
