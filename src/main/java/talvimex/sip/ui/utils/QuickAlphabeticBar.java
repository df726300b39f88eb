/*
 * A vertical index strip for a ListView: a touch maps the finger's height to one of 27 letters,
 * scrolls the list to the row stored for that letter, writes the letter into a popup text and
 * highlights that letter's label. init must run first with the root view that holds the popup and
 * the 27 label TextViews, and setListView and setAlphaIndexer must supply the list and the
 * letter-to-row map, because onTouchEvent uses all of them directly. On each touch every label is
 * reset to the default colour before the hit letter is coloured, and on ACTION_DOWN and ACTION_UP
 * a task posted to the handler shows or hides the popup; the up task also clears the highlight.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import talvimex.changliao.R;

/**
 * 功能说明：关于ListView快速定位的帮助类
 */
public class QuickAlphabeticBar extends ImageButton {

    /**
     * Popup text looked up in init under fast_position; it starts invisible and shows the letter
     * last selected.
     */
    private TextView mDialogText;
    /**
     * Created in init and used only to post the show and hide tasks, which run after the current
     * touch event returns.
     */
    private Handler mHandler;
    private ListView mList;
    /**
     * Maps a letter to its row in the list, not counting header views; it is set from outside and
     * letters without a key are ignored on touch.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Order matters: index i is the i-th equal band of the bar from the top, and it matches the
     * label ids v_pound, v_a to v_z in the highlight chain.
     */
    private String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z"};
    /**
     * Refreshed from getHeight on every touch, so a resize is picked up on the next event.
     */
    private float mHeight;
    /**
     * Set to the number of letters in init; it stays 0 until then.
     */
    private int count;
    /**
     * Layout that holds the popup and the letter labels; every lookup in onTouchEvent goes through
     * it.
     */
    private View rootView;

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A pressed parent can push its pressed state down to this bar; that is skipped, while
     * releasing (pressed false) always goes through.
     */
    @Override
    public void setPressed(boolean pressed) {
        // 父视图已处于按下状态时，不再设置自身的按下状态
        View view = (View) getParent();
        if (pressed && view.isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }

    /**
     * Must run before any touch: it finds the popup in the given view, hides it, creates the
     * handler on the calling thread and fixes count.
     */
    public void init(View v) {
        rootView = v;
        mDialogText = rootView.findViewById(R.id.fast_position);
        mDialogText.setVisibility(View.INVISIBLE);
        mHandler = new Handler();
        count = letters.length;
    }

    public void setListView(ListView list) {
        mList = list;
    }

    /**
     * Only the reference is stored, so entries added to the same map later are seen on the next
     * touch.
     */
    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    /**
     * Does nothing before init, when the popup has not been looked up yet.
     */
    public void setDialogTextVisible(boolean visible) {
        if (mDialogText != null) {
            if (visible)
                mDialogText.setVisibility(View.VISIBLE);
            else
                mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles down, move and up alike for the selection, so dragging along the bar keeps scrolling
     * the list; the return value is left to ImageButton.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mHeight = getHeight();
        int act = event.getAction();
        float y = event.getY();

        // Each letter gets an equal band of mHeight / count pixels; for a 540 px bar the band is
        // 20 px, and y = 45 gives 2.25, cut to 2, which is "B". Dragging above the top gives a
        // negative y, pulled back to 0 just below.
        int selectIndex = (int) (y / (mHeight / count));
        if (selectIndex < 0) {
            selectIndex = 0;
        }

        ((TextView) this.rootView.findViewById(R.id.v_pound)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_a)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_b)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_c)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_d)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_e)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_f)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_g)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_h)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_i)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_j)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_k)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_l)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_m)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_n)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_o)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_p)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_q)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_r)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_s)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_t)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_u)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_v)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_w)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_x)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_y)).setTextColor(0xFF999999);
        ((TextView) this.rootView.findViewById(R.id.v_z)).setTextColor(0xFF999999);
        // Dragging below the bottom gives an index of count or more, for example y = 560 on a 540
        // px bar gives 28; such touches only leave the labels reset.
        if (selectIndex < count) {
            String key = letters[selectIndex];
            // A letter with no entry leaves the list, the popup text and all labels as they are
            // after the reset.
            if (alphaIndexer.containsKey(key)) {
                int pos = alphaIndexer.get(key);
                // Header views take the first list positions, so the stored row is shifted by
                // their count; row 5 with one header becomes position 6. Offset 0 puts that row at
                // the top edge of the list.
                if (mList.getHeaderViewsCount() > 0) {
                    mList.setSelectionFromTop(pos + mList.getHeaderViewsCount(),
                            0);
                } else {
                    mList.setSelectionFromTop(pos, 0);
                }
                // The text is set before the posted ACTION_DOWN task makes the popup visible, so
                // it never shows a stale letter on the first touch.
                mDialogText.setText(letters[selectIndex]);

                // Colours only the label whose index matches the selection, in the same order as
                // letters; all others keep the default colour set above.
                if (selectIndex == 0) ((TextView) this.rootView.findViewById(R.id.v_pound)).setTextColor(0xFFFF8019);
                else if (selectIndex == 1)
                    ((TextView) this.rootView.findViewById(R.id.v_a)).setTextColor(0xFFFF8019);
                else if (selectIndex == 2)
                    ((TextView) this.rootView.findViewById(R.id.v_b)).setTextColor(0xFFFF8019);
                else if (selectIndex == 3)
                    ((TextView) this.rootView.findViewById(R.id.v_c)).setTextColor(0xFFFF8019);
                else if (selectIndex == 4)
                    ((TextView) this.rootView.findViewById(R.id.v_d)).setTextColor(0xFFFF8019);
                else if (selectIndex == 5)
                    ((TextView) this.rootView.findViewById(R.id.v_e)).setTextColor(0xFFFF8019);
                else if (selectIndex == 6)
                    ((TextView) this.rootView.findViewById(R.id.v_f)).setTextColor(0xFFFF8019);
                else if (selectIndex == 7)
                    ((TextView) this.rootView.findViewById(R.id.v_g)).setTextColor(0xFFFF8019);
                else if (selectIndex == 8)
                    ((TextView) this.rootView.findViewById(R.id.v_h)).setTextColor(0xFFFF8019);
                else if (selectIndex == 9)
                    ((TextView) this.rootView.findViewById(R.id.v_i)).setTextColor(0xFFFF8019);
                else if (selectIndex == 10)
                    ((TextView) this.rootView.findViewById(R.id.v_j)).setTextColor(0xFFFF8019);
                else if (selectIndex == 11)
                    ((TextView) this.rootView.findViewById(R.id.v_k)).setTextColor(0xFFFF8019);
                else if (selectIndex == 12)
                    ((TextView) this.rootView.findViewById(R.id.v_l)).setTextColor(0xFFFF8019);
                else if (selectIndex == 13)
                    ((TextView) this.rootView.findViewById(R.id.v_m)).setTextColor(0xFFFF8019);
                else if (selectIndex == 14)
                    ((TextView) this.rootView.findViewById(R.id.v_n)).setTextColor(0xFFFF8019);
                else if (selectIndex == 15)
                    ((TextView) this.rootView.findViewById(R.id.v_o)).setTextColor(0xFFFF8019);
                else if (selectIndex == 16)
                    ((TextView) this.rootView.findViewById(R.id.v_p)).setTextColor(0xFFFF8019);
                else if (selectIndex == 17)
                    ((TextView) this.rootView.findViewById(R.id.v_q)).setTextColor(0xFFFF8019);
                else if (selectIndex == 18)
                    ((TextView) this.rootView.findViewById(R.id.v_r)).setTextColor(0xFFFF8019);
                else if (selectIndex == 19)
                    ((TextView) this.rootView.findViewById(R.id.v_s)).setTextColor(0xFFFF8019);
                else if (selectIndex == 20)
                    ((TextView) this.rootView.findViewById(R.id.v_t)).setTextColor(0xFFFF8019);
                else if (selectIndex == 21)
                    ((TextView) this.rootView.findViewById(R.id.v_u)).setTextColor(0xFFFF8019);
                else if (selectIndex == 22)
                    ((TextView) this.rootView.findViewById(R.id.v_v)).setTextColor(0xFFFF8019);
                else if (selectIndex == 23)
                    ((TextView) this.rootView.findViewById(R.id.v_w)).setTextColor(0xFFFF8019);
                else if (selectIndex == 24)
                    ((TextView) this.rootView.findViewById(R.id.v_x)).setTextColor(0xFFFF8019);
                else if (selectIndex == 25)
                    ((TextView) this.rootView.findViewById(R.id.v_y)).setTextColor(0xFFFF8019);
                else if (selectIndex == 26)
                    ((TextView) this.rootView.findViewById(R.id.v_z)).setTextColor(0xFFFF8019);
            }
        }

        // Only the first touch and the release change popup visibility; move events only update
        // the selection and highlight.
        if (act == MotionEvent.ACTION_DOWN) {
            if (mHandler != null) {
                // Posting defers the show until after this event has been handled.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Checking the current visibility makes repeated down events leave an
                        // already visible popup alone.
                        if (mDialogText != null
                                && mDialogText.getVisibility() == View.INVISIBLE) {
                            mDialogText.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        } else if (act == MotionEvent.ACTION_UP) {

            // On release the popup is hidden and every label goes back to the default colour, so
            // no letter stays highlighted after the finger lifts.
            if (mHandler != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (mDialogText != null
                                && mDialogText.getVisibility() == View.VISIBLE) {
                            mDialogText.setVisibility(View.INVISIBLE);
                        }

                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_pound)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_a)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_b)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_c)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_d)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_e)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_f)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_g)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_h)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_i)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_j)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_k)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_l)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_m)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_n)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_o)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_p)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_q)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_r)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_s)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_t)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_u)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_v)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_w)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_x)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_y)).setTextColor(0xFF999999);
                        ((TextView) QuickAlphabeticBar.this.rootView.findViewById(R.id.v_z)).setTextColor(0xFF999999);
                    }
                });
            }
        }
        // ImageButton's own handling still runs, which drives the pressed state filtered by
        // setPressed above.
        return super.onTouchEvent(event);
    }
}
