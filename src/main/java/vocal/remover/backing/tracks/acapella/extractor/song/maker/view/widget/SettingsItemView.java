/*
 * Builds a settings row by inflating a layout into this horizontal LinearLayout and setting its
 * title, description, icons, value text and switch from XML attributes. A type attribute picks
 * between a plain item, which can show an end icon, and a toggle, which shows the switch. Empty
 * text or a missing icon hides its view. Later setters reveal and fill the description or value,
 * and setEnabled pushes the enabled state to every descendant.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import util.TimeFormat;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class SettingsItemView extends LinearLayout {
    public final TextView valueView;
    public final TextView descView;
    public final SwitchMaterial toggleView;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.settings_item_view, this); // 直接 inflate 到这个 view

        // 初始化 view
        TextView titleView = findViewById(R.id.txt_title);
        descView = findViewById(R.id.txt_desc);
        toggleView = findViewById(R.id.switch_toggle_bt);
        valueView = findViewById(R.id.txt_value);
        ImageView imgStart = findViewById(R.id.img_start);
        ImageView imgEnd = findViewById(R.id.img_end);

        // 处理自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);

        // 处理左图标
        Drawable iconStart = a.getDrawable(4);
        if (iconStart == null) {
            imgStart.setVisibility(GONE);
        } else {
            imgStart.setImageDrawable(iconStart);
        }
        // 对于 title
        String title = a.getString(7);
        // Without a title attribute, the layout's own text stays.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // 对于 desc
        String desc = a.getString(3);
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(desc);
        }

        // 对于 type
        int type = a.getInt(5, 0);
        // Type 0 hides the switch and type 1 hides the end icon; any other type leaves both as
        // inflated.
        if (type == 0) { // item
            toggleView.setVisibility(GONE);
            boolean showEndIcon = a.getBoolean(6, true);
            if (showEndIcon) {
                Drawable iconEnd = a.getDrawable(0);
                if (iconEnd != null) {
                    imgEnd.setImageDrawable(iconEnd);
                    // -2 marks that no tint was given. In that case any tint from the layout is
                    // removed, so the drawable keeps its own colors.
                    int endTint = a.getColor(1, -2);
                    if (endTint == -2) {
                        imgEnd.setImageTintList(null);
                    } else {
                        imgEnd.setImageTintList(ColorStateList.valueOf(endTint));
                    }
                    ViewGroup.LayoutParams layoutParams = imgEnd.getLayoutParams();
                    // LayoutParams here is LinearLayout's, and the 6dp start margin is applied
                    // only if the end icon carries that type.
                    if (layoutParams instanceof LayoutParams) {
                        LayoutParams params = (LayoutParams) layoutParams;
                        params.setMarginStart((int) TimeFormat.dpToPx(context, 6));
                    }
                }
            } else {
                imgEnd.setVisibility(GONE);
                // With the end icon hidden, the value text gets a 12dp end margin instead.
                LayoutParams params = (LayoutParams) valueView.getLayoutParams();
                params.setMarginEnd((int) TimeFormat.dpToPx(context, 12));
            }
        } else if (type == 1) { // toggle
            imgEnd.setVisibility(GONE);
            boolean checked = a.getBoolean(2, false);
            toggleView.setChecked(checked);
        }

        // 对于 value，为空时隐藏
        String value = a.getString(8);
        if (TextUtils.isEmpty(value)) {
            valueView.setVisibility(GONE);
        } else {
            valueView.setVisibility(VISIBLE);
            valueView.setText(value);
        }
        a.recycle();
    }


    public void setDescText(CharSequence text) {
        TextView txt = this.descView;
        // A description hidden in the constructor for being empty becomes visible once text is
        // set.
        if (txt.getVisibility() != View.VISIBLE) {
            txt.setVisibility(View.VISIBLE);
        }
        txt.setText(text);
    }

    public void setValueText(CharSequence text) {
        TextView txt = valueView;
        if (txt.getVisibility() != View.VISIBLE) {
            txt.setVisibility(View.VISIBLE);
        }
        txt.setText(text);
    }

    public void setChecked(boolean checked) {
        toggleView.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
    }

    /**
     * Depth-first: nested groups are handled before the group itself is set, so every descendant
     * gets the state, not just the direct children.
     */
    public static void setChildrenEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
            child.setEnabled(enabled);
        }
    }
}
