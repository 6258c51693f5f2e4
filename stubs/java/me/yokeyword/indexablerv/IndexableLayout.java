// Stand-in for the unserved IndexableRecyclerView library: a RecyclerView of header rows, then entries grouped by pinyin initial, with a letter bar.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class IndexableLayout extends FrameLayout {
    private static final int TYPE_TITLE = Integer.MAX_VALUE, TYPE_CONTENT = Integer.MAX_VALUE - 1;
    private final RecyclerView recyclerView;
    private final LinearLayout bar;
    private final TextView overlay;
    private final List<IndexableHeaderAdapter> headers = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private IndexableAdapter adapter;
    private boolean centerOverlay;
    private int compareMode;
    private final Runnable hideOverlay;

    private static class Row {
        String title;
        Object data;
        int original = -1;
        IndexableHeaderAdapter header;
    }

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new Rows());
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        overlay = new TextView(context);
        overlay.setTextSize(30);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(0x99000000);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(GONE);
        hideOverlay = () -> overlay.setVisibility(GONE);
        int size = dp(70);
        addView(overlay, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        rebuild();
    }

    public <T> void addHeaderAdapter(IndexableHeaderAdapter<T> header) {
        headers.add(header);
        rebuild();
    }

    /** The letter picked on the bar is shown big in the middle. */
    public void setOverlayStyle_Center() {
        centerOverlay = true;
    }

    /** 0: entries sorted by initial only (names keep their order), otherwise by their whole pinyin. */
    public void setCompareMode(int mode) {
        compareMode = mode;
        rebuild();
    }

    void rebuild() {
        rows.clear();
        bar.removeAllViews();
        for (IndexableHeaderAdapter h : headers) {
            addBar(h.index == null ? "" : h.index.trim());
            if (h.indexTitle != null) rows.add(title(h.indexTitle));
            for (Object d : h.datas) {
                Row r = new Row();
                r.header = h;
                r.data = d;
                rows.add(r);
            }
        }
        if (adapter != null) {
            List<Object[]> entries = new ArrayList<>();
            for (int i = 0; i < adapter.datas.size(); i++) {
                IndexableEntity e = (IndexableEntity) adapter.datas.get(i);
                String py = pinyin(e.getFieldIndexBy());
                e.setFieldPinyinIndexBy(py);
                String letter = !py.isEmpty() && py.charAt(0) >= 'A' && py.charAt(0) <= 'Z' ? py.substring(0, 1) : "#";
                entries.add(new Object[]{letter, py, e, i});
            }
            Collections.sort(entries, (a, b) -> {
                int c = Boolean.compare("#".equals(a[0]), "#".equals(b[0]));
                if (c == 0) c = ((String) a[0]).compareTo((String) b[0]);
                return c != 0 || compareMode == 0 ? c : ((String) a[1]).compareTo((String) b[1]);
            });
            String last = null;
            for (Object[] en : entries) {
                if (!en[0].equals(last)) {
                    last = (String) en[0];
                    addBar(last);
                    rows.add(title(last));
                }
                Row r = new Row();
                r.data = en[2];
                r.original = (Integer) en[3];
                rows.add(r);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private static Row title(String text) {
        Row r = new Row();
        r.title = text;
        return r;
    }

    /** A bar letter that scrolls to the row that comes next. */
    private void addBar(final String letter) {
        final int position = rows.size();
        TextView tv = new TextView(getContext());
        tv.setText(letter);
        tv.setTextSize(11);
        tv.setTextColor(0xFF666666);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(6), dp(1), dp(6), dp(1));
        tv.setOnClickListener(v -> {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
            if (centerOverlay) {
                overlay.setText(letter);
                overlay.setVisibility(VISIBLE);
                removeCallbacks(hideOverlay);
                postDelayed(hideOverlay, 600);
            }
        });
        bar.addView(tv);
    }

    /** Readings these characters have in place names (pinyin4j lists another one first, e.g. 长 ZHANG). */
    private static final String PLACE_READINGS = "长CHANG 重CHONG 厦XIA 蚌BENG 六LU 都DU";

    /** Upper-case pinyin of the Chinese characters, other characters kept (upper-cased). */
    static String pinyin(String text) {
        if (text == null) return "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char ch : text.trim().toCharArray()) {
            int place = PLACE_READINGS.indexOf(ch);
            if (place >= 0) {
                sb.append(PLACE_READINGS.substring(place + 1).split(" ")[0]);
                continue;
            }
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } catch (Exception ignored) {
            }
            sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(Character.toUpperCase(ch)));
        }
        return sb.toString();
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            Row r = rows.get(position);
            return r.title != null ? TYPE_TITLE : r.header != null ? r.header.getItemViewType() : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) return adapter.onCreateTitleViewHolder(parent);
            if (viewType == TYPE_CONTENT) return adapter.onCreateContentViewHolder(parent);
            for (IndexableHeaderAdapter h : headers) {
                if (h.getItemViewType() == viewType) return h.onCreateContentViewHolder(parent);
            }
            throw new IllegalStateException("no header adapter for view type " + viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Row r = rows.get(position);
            if (r.title != null) {
                adapter.onBindTitleViewHolder(holder, r.title);
            } else if (r.header != null) {
                r.header.onBindContentViewHolder(holder, r.data);
            } else {
                adapter.onBindContentViewHolder(holder, (IndexableEntity) r.data);
                holder.itemView.setOnClickListener(v -> {
                    if (adapter.contentClickListener != null) {
                        adapter.contentClickListener.onItemClick(v, r.original, holder.getAdapterPosition(), r.data);
                    }
                });
            }
        }
    }
}
