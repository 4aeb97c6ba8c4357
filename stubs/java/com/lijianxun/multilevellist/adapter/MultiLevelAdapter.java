// Replacement for the multi-level list library's adapter (com.lijianxun.multilevellist).
package com.lijianxun.multilevellist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lijianxun.multilevellist.model.MultiLevelModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Shows a tree of MultiLevelModel nodes as a flat list: top nodes, and under each expanded node
 * its children (level = depth). Set it as the list's OnItemClickListener: a click on a node with
 * children opens or closes it, and every click is then passed to the OnMultiLevelListener.
 */
public abstract class MultiLevelAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    protected LayoutInflater mInflater;

    private final boolean needAnimation; // 展开时子项淡入
    private final boolean autoScroll;    // 展开后滚动到使子项可见
    private int activePosition;          // 当前激活（选中）的行

    private final List<MultiLevelModel> roots = new ArrayList<>();
    private final List<MultiLevelModel> visible = new ArrayList<>();
    private final List<MultiLevelModel> visibleParents = new ArrayList<>();
    private final Set<MultiLevelModel> expanded = Collections.newSetFromMap(new IdentityHashMap<MultiLevelModel, Boolean>());
    private final Set<MultiLevelModel> toAnimate = Collections.newSetFromMap(new IdentityHashMap<MultiLevelModel, Boolean>());
    private OnMultiLevelListener listener;

    public MultiLevelAdapter(Context context, boolean needAnimation, boolean autoScroll, int activePosition) {
        this.mInflater = LayoutInflater.from(context);
        this.needAnimation = needAnimation;
        this.autoScroll = autoScroll;
        this.activePosition = activePosition;
    }

    public abstract View onCreateView(int position, View convertView, ViewGroup parent);

    public void setList(List<? extends MultiLevelModel> list) {
        roots.clear();
        expanded.clear();
        toAnimate.clear();
        if (list != null) {
            roots.addAll(list);
        }
        for (MultiLevelModel root : roots) {
            setLevels(root, 0);
        }
        rebuild();
        notifyDataSetChanged();
    }

    public void setOnMultiLevelListener(OnMultiLevelListener listener) {
        this.listener = listener;
    }

    private void setLevels(MultiLevelModel model, int level) {
        model.setLevel(level);
        for (Object child : model.getChildren()) {
            if (child instanceof MultiLevelModel) {
                setLevels((MultiLevelModel) child, level + 1);
            }
        }
    }

    private void rebuild() {
        visible.clear();
        visibleParents.clear();
        for (MultiLevelModel root : roots) {
            addVisible(root, null);
        }
    }

    private void addVisible(MultiLevelModel model, MultiLevelModel parent) {
        visible.add(model);
        visibleParents.add(parent);
        if (expanded.contains(model)) {
            for (Object child : model.getChildren()) {
                if (child instanceof MultiLevelModel) {
                    addVisible((MultiLevelModel) child, model);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = onCreateView(position, convertView, parent);
        view.setActivated(position == activePosition);
        if (toAnimate.remove(visible.get(position))) {
            Animation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            view.startAnimation(fadeIn);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= visible.size()) {
            return;
        }
        MultiLevelModel model = visible.get(position);
        MultiLevelModel parentModel = visibleParents.get(position);
        activePosition = position;
        int childCount = model.getChildren().size();
        if (childCount > 0) {
            if (expanded.remove(model)) {
                toAnimate.clear();
            } else {
                expanded.add(model);
                if (needAnimation) {
                    for (Object child : model.getChildren()) {
                        if (child instanceof MultiLevelModel) {
                            toAnimate.add((MultiLevelModel) child);
                        }
                    }
                }
            }
            rebuild();
            notifyDataSetChanged();
            if (autoScroll && expanded.contains(model) && parent instanceof AbsListView) {
                ((AbsListView) parent).smoothScrollToPosition(position + childCount);
            }
        } else {
            notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onItemClick(parent, view, position, id, model, parentModel);
        }
    }

    public interface OnMultiLevelListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id,
                         MultiLevelModel model, MultiLevelModel parentModel);
    }
}
