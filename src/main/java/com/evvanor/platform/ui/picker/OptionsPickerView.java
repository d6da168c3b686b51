/*
 * A picker that slides up from the bottom with two NumberPicker wheels, for choosing a pair such
 * as a province and then a city, and reports the chosen indexes on confirm. setPicker must run
 * before show(): it fills the first wheel, stores the second-level lists and loads the list for
 * index 0 into the second wheel. When linkage is on, each change of the first wheel, and each
 * setSelectOptions call, swaps the second wheel to the list at that first index. An item is shown
 * by the result of its public getPickerViewText() method if it has one, and otherwise by
 * String.valueOf.
 */
package com.evvanor.platform.ui.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evvanor.utils.ui.ResUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 条件选择器：两级联动（如省、市），确定后回调选中的位置
 */
public class OptionsPickerView<T> {
    private Dialog dialog;
    private TextView tvTitle;
    private NumberPicker wvOption1;
    private NumberPicker wvOption2;
    private ArrayList<T> mOptions1Items;
    private ArrayList<ArrayList<T>> mOptions2Items;
    /**
     * When false, the second wheel keeps the list last loaded, which after setPicker is the list
     * at index 0.
     */
    private boolean linkage;
    /**
     * The wrap flags are stored because every reload through setItems re-applies them, and
     * setPicker may run after setCyclic.
     */
    private boolean cyclic1;
    private boolean cyclic2;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(
                ResUtils.getResId(context, "layout", "dalvotor_picker_options"), null);
        tvTitle = (TextView) view.findViewById(ResUtils.getResId(context, "id", "dalvotor_picker_title"));
        wvOption1 = (NumberPicker) view.findViewById(ResUtils.getResId(context, "id", "dalvotor_picker_options1"));
        wvOption2 = (NumberPicker) view.findViewById(ResUtils.getResId(context, "id", "dalvotor_picker_options2"));
        wvOption1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 联动：第一级变化后第二级换成对应的列表
                if (linkage) {
                    // newVal equals the first-level index because setItems always gives a wheel
                    // the range 0 to n-1.
                    setOption2Items(newVal);
                }
            }
        });
        view.findViewById(ResUtils.getResId(context, "id", "dalvotor_picker_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (optionsSelectListener != null) {
                            // Wheel values equal list indexes because every range starts at 0; the
                            // third argument is always 0.
                            optionsSelectListener.onOptionsSelect(wvOption1.getValue(), wvOption2.getValue(), 0);
                        }
                    }
                });
        dialog.setContentView(view);
        // 从底部弹出，宽度铺满
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full width with wrapped height, anchored at the bottom, lets the picker span the screen
        // width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.linkage = linkage;
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        setItems(wvOption1, mOptions1Items);
        wvOption1.setWrapSelectorWheel(cyclic1);
        // Loads the second-level list for the first wheel's starting position, which setItems has
        // just reset to 0.
        setOption2Items(0);
    }

    /**
     * 第二级显示第option1项对应的列表
     */
    private void setOption2Items(int option1) {
        ArrayList<T> items = null;
        // A null or too short second-level list leaves one blank entry instead of failing; for
        // example, 3 provinces with only 2 city lists makes index 2 blank.
        if (mOptions2Items != null && option1 < mOptions2Items.size()) {
            items = mOptions2Items.get(option1);
        }
        setItems(wvOption2, items);
        wvOption2.setWrapSelectorWheel(cyclic2);
    }

    private void setItems(NumberPicker picker, ArrayList<T> items) {
        String[] texts;
        if (items == null || items.isEmpty()) {
            // An empty or null list still gets one blank entry, so the maximum value becomes 0
            // rather than -1, which would be below the minimum.
            texts = new String[]{""};
        } else {
            texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = getPickerViewText(items.get(i));
            }
        }
        // 先清掉旧的显示值，再改范围
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        // Every reload returns the wheel to its first item.
        picker.setValue(0);
    }

    /**
     * 每项显示其getPickerViewText()的文字
     */
    private String getPickerViewText(T item) {
        try {
            // getMethod finds only public methods, including inherited ones. Any failure, whether
            // the method is missing, the call throws or the item is null, falls back to
            // String.valueOf(item), which gives "null" for a null item.
            Method method = item.getClass().getMethod("getPickerViewText");
            method.setAccessible(true);
            return String.valueOf(method.invoke(item));
        } catch (Exception e) {
            return String.valueOf(item);
        }
    }

    /**
     * 各级是否循环滚动
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        // The flags are stored so later setPicker calls or linked reloads keep the same wrap
        // setting.
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        wvOption1.setWrapSelectorWheel(cyclic1);
        wvOption2.setWrapSelectorWheel(cyclic2);
    }

    /**
     * 设置默认选中的项
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        // NumberPicker adjusts an out-of-range option1 itself, and reading getValue back means the
        // adjusted index picks the second-level list.
        wvOption1.setValue(option1);
        if (linkage) {
            setOption2Items(wvOption1.getValue());
        }
        // Set after the reload, because setOption2Items resets the second wheel to 0.
        wvOption2.setValue(option2);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
