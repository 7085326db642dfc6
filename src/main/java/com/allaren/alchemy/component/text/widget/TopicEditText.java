/*
 * An edit field that tracks inserted topic items and treats each title in the text as one unit.
 * After every text change, each occurrence of each tracked title is recolored. A caret that lands
 * inside a title is pushed to the title's end, and a selection that touches a title is widened to
 * cover the whole title. Soft-keyboard backspace is turned into DEL key events by the wrapped
 * input connection, so the key listener sees it. The first backspace right after a title selects
 * that title, and the next backspace on that exact selection drops the item from the list.
 */
package com.allaren.alchemy.component.text.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.text.model.RichItem;
import com.allaren.alchemy.component.text.model.RichText;
import com.allaren.alchemy.component.text.model.TopicItem;
import com.allaren.base.widget.font.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopicEditText extends EditText {

    public interface AddTopicListener {
        void onAddTopic();
    }

    /**
     * Wraps the keyboard's connection so single-character deletes reach the view's OnKeyListener
     * as key events instead of editing the text directly.
     */
    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single backspace is turned into DEL key events so the key listener can handle topics
            if (beforeLength == 1 && afterLength == 0) {
                // The result is true only if both events were delivered; because of the
                // short-circuit, the UP event is not sent when the DOWN fails.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            // Longer or forward deletions pass through unchanged, so they bypass the topic-aware
            // key listener.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }
    }

    private static final int DEFAULT_COLOR = Color.parseColor("#FF6C6FE6");

    private static final int DEFAULT_TOPIC_COLOR = Color.parseColor("#FF6C6FE6");

    private AddTopicListener addTopicListener;

    private ArrayList<ForegroundColorSpan> spans;

    private int changeCount = 1;

    private int spanColor;

    private int secondaryColor;//副色

    /**
     * Items added by insertTopic and matched against the text by title; inserting the same item
     * twice adds two entries.
     */
    private List<RichItem> topics;

    public TopicEditText(Context context) {
        this(context, null);
    }

    public TopicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.topics = new ArrayList<>();
        this.spans = new ArrayList<>();

        // With the one-argument constructor attrs is null, so both colors take their defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopicEditText);
        this.secondaryColor = a.getColor(R.styleable.TopicEditText_tet_secondaryColor, DEFAULT_TOPIC_COLOR);
        this.spanColor = a.getColor(R.styleable.TopicEditText_tet_spanColor, DEFAULT_COLOR);
        a.recycle();

        // Listeners are attached only after topics and spans exist, because afterTextChanged and
        // the key listener read both.
        setupListeners();
    }

    /**
     * For each title it finds every occurrence, stepping one character past each hit so
     * overlapping matches count. For example, title "aa" in "aaa" matches at 0 and 1, and both
     * ranges get a spanColor span.
     */
    private void highlightTopics(String text) {
        Editable editable = getText();

        // Old spans come off first so text that no longer matches a title loses its color.
        for (ForegroundColorSpan span : spans) {
            editable.removeSpan(span);
        }

        if (topics.size() == 0) {
            return;
        }

        // An emptied field also forgets every tracked topic.
        if (TextUtils.isEmpty(text)) {
            topics.clear();
            return;
        }

        List<Integer> index = null;
        int len = topics.size();

        for (int i = 0; i < len; i++) {
            if (index == null) {
                index = new ArrayList<>();
            } else {
                index.clear();
            }

            String key = topics.get(i).getTitle();
            int tempindex = text.indexOf(key);
            while (tempindex != -1) {
                index.add(tempindex);
                tempindex++;
                tempindex = text.indexOf(key, tempindex);
            }

            if (!index.isEmpty()) {
                for (int in : index) {
                    ForegroundColorSpan span = new ForegroundColorSpan(spanColor);
                    spans.add(span);
                    editable.setSpan(span, in, in + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private void setupListeners() {
        // text change listener
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                highlightTopics(s.toString());
            }


        });

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // delete key listener
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int selectionStart = getSelectionStart();
                    int selectionEnd = getSelectionEnd();

                    // With a selection, a backspace whose selected text equals a title removes the
                    // first matching item; returning false then lets the default handling delete
                    // the selected text.
                    if (selectionStart != selectionEnd) {
                        String txt = getText().toString();
                        String str = txt.substring(selectionStart, selectionEnd);

                        int length = topics.size();
                        for (int i = 0; i < length; i++) {
                            RichItem item = topics.get(i);
                            if (str.equals(item.getTitle())) {
                                topics.remove(item);
                                break;
                            }
                        }
                    } else {
                        // With a caret, a title ending exactly at the caret is selected rather
                        // than deleted. For example, title "#go" with the caret at 5 in "ab#go"
                        // selects 2..5, and returning true consumes this backspace.
                        int length = topics.size();
                        for (int i = 0; i < length; i++) {
                            RichItem item = topics.get(i);
                            String str = item.getTitle();
                            // This guard keeps the substring start from going negative near the
                            // beginning of the text.
                            if (selectionStart >= str.length()) {
                                String textBeforeCaret = getText().toString().substring(selectionStart - str.length(), selectionStart);

                                if (textBeforeCaret.equals(str)) {
                                    selectRange(selectionStart - str.length(), selectionStart);

                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * The caret is placed first, and the range is posted so it is applied after the current event
     * has been handled.
     */
    public void selectRange(final int start, final int end) {
        setSelection(start);

        post(new Runnable() {

            @Override
            public void run() {
                setSelection(start, end);
            }
        });
    }

    /**
     * Appends the filter after any existing ones instead of replacing them, so the filters keep
     * their earlier order.
     */
    @Override
    public void addInputFilter(InputFilter filter) {
        InputFilter[] oldFilters = getFilters();

        InputFilter[] newFilters;
        if (oldFilters == null) {
            newFilters = new InputFilter[1];
            newFilters[0] = filter;
        } else {
            int len = oldFilters.length;

            newFilters = Arrays.copyOf(oldFilters, len + 1);

            newFilters[len] = filter;
        }

        setFilters(newFilters);
    }

    /**
     * Items without a URL are ignored. The item is tracked before the text goes in, so the
     * afterTextChanged fired by insert already highlights it. A TopicItem inserts its title and
     * other items insert their URL. With no selection (start -1), the item is tracked but nothing
     * is inserted.
     */
    public void insertTopic(RichItem item) {
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(item.getUrl())) {
            return;
        }

        topics.add(item);

        int start = getSelectionStart();
        Editable editable = getText();
        String insertText = item instanceof TopicItem ? item.getTitle() : item.getUrl();
        if (start >= 0) {
            editable.insert(start, insertText);
            // Collapses the selection to a caret at its current start.
            setSelection(getSelectionStart());
        }
    }

    /**
     * Returns a fresh list, so callers can change it without touching the tracked topics.
     */
    public List<RichItem> getObjects() {
        List<RichItem> temp = new ArrayList<>();
        if (topics != null && topics.size() > 0) {
            temp.addAll(topics);
        }
        return temp;
    }

    /**
     * True while the text holds at least one topic highlight.
     */
    public boolean hasTopicSpans() {
        // A span already removed by highlightTopics reports start -1, so only spans still attached
        // to the text count.
        Editable editable = getText();
        for (ForegroundColorSpan span : spans) {
            if (editable.getSpanStart(span) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every keyboard connection goes through DeleteKeyInputConnection, so backspaces reach the
        // key listener.
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // A call arriving before the constructor assigns topics sees null, hence the null check.
        if (topics == null || topics.size() == 0) {
            return;
        }

        changeCount++;

        // Caret case: title "#go" at 2..5; a caret at 3, 4 or 5 is found by searching from
        // max(caret-3, 0), which finds 2, and it moves to 5. A caret at 2 stays put because
        // selStart must be greater than start.
        if (selStart == selEnd) {
            int curEndIndex;
            for (int i = 0; i < topics.size(); i++) {
                String str = topics.get(i).getTitle();

                // Only the first occurrence at or after the search origin is checked for each
                // title.
                int start = getText().toString().indexOf(str, Math.max(selStart - str.length(), 0));
                int end = start + str.length();

                if (start != -1 && selStart > start &&
                        selStart <= end) {
                    // keep the caret out of a topic by moving it to the topic's end
                    curEndIndex = end;
                    setSelection(curEndIndex);
                    return;
                }
            }

            // The superclass hears of the change only when no title encloses the caret; a moved
            // caret re-enters this method with its new position.
            super.onSelectionChanged(selStart, selEnd);
        } else {
            // Range case: each end is snapped independently to the edge of a title it falls in,
            // and the first title found for each end wins.
            int curStartIndex = -1;
            int curEndIndex = -1;

            for (int i = 0; i < topics.size(); i++) {
                String str = topics.get(i).getTitle();

                if (curStartIndex == -1) {
                    // Searching from selStart-len+1 finds a title that starts at or before
                    // selStart. For example, title "#go" at 2 and selStart 3 searches from 1,
                    // finds 2, and snaps the start to 2.
                    curStartIndex = getText().toString().indexOf(str, Math.max(selStart - str.length() + 1, 0));
                    if (curStartIndex != -1 && selStart >= curStartIndex &&
                            selStart <= (curStartIndex + str.length())) {
                        // selection start
                    } else {
                        curStartIndex = -1;
                    }
                }
                if (curEndIndex == -1) {
                    // A negative fromIndex acts as 0. When nothing is found, -1+len gives len-1,
                    // which the next check rejects. For example, selEnd 4 with the title at 2
                    // gives an end of 5.
                    curEndIndex = getText().toString().indexOf(str, selEnd - str.length());
                    curEndIndex += str.length();
                    if (curEndIndex != str.length() - 1 && selEnd > (curEndIndex - str.length()) &&
                            selEnd <= (curEndIndex)) {
                        // selection end
                    } else {
                        curEndIndex = -1;
                    }
                }

                // If the selection already equals the snapped range, stop here so the same
                // selection is not set again.
                if (getSelectionStart() == curStartIndex && getSelectionEnd() == curEndIndex) {
                    return;
                }
                // Once both ends are snapped, the widened range is applied and this method
                // re-enters with it.
                if (curStartIndex != -1 && curEndIndex != -1) {
                    // modify selection!!
                    setSelection(curStartIndex, curEndIndex);
                    return;
                }
            }

            // modify selection!!
            if (curStartIndex == -1 && curEndIndex == -1) {
                super.onSelectionChanged(selStart, selEnd);
            } else {
                // If only one end was snapped, the other end keeps its original position.
                setSelection(curStartIndex == -1 ? selStart : curStartIndex,
                        curEndIndex == -1 ? selEnd : curEndIndex);
            }
        }
    }

    public void setAddTopicListener(AddTopicListener addTopicListener) {
        this.addTopicListener = addTopicListener;
        if (this.addTopicListener != null) {
            // Each call with a non-null listener appends another filter, and earlier filters stay
            // in place.
            addInputFilter(new TopicInputFilter("#", this.addTopicListener));
        }
    }

    public void setDisplayData(RichText displayData) {
    }
}
