/*
 * An expandable list adapter that forwards every count, item and id query to an ExpendableData and
 * builds each group and child row through ZuvViewHolder. getGroupView and getChildView ask the
 * overridable hooks for a layout id, obtain a holder for that layout, then call the abstract
 * group_convert or child_convert to bind the item. By default each level has one view type and the
 * fixed layout given to the constructor. A subclass that varies layouts must override the type
 * hooks to match. Children are reported as not selectable and ids as not stable.
 */
package cc.zuv.android.ui.viewadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cc.zuv.android.ui.adapter.ZuvViewHolder;

/**
 * Expandable list adapter that reads its data from an ExpendableData and binds group and child
 * rows through ZuvViewHolder; subclasses can override the underscore hooks for layouts per row.
 */
public abstract class ExpendableAdapter<G, C> extends BaseExpandableListAdapter {

    protected Context context;
    protected ExpendableData<G, C> data;
    /**
     * The default layouts returned by _getGroupLayoutId and _getChildLayoutId unless those hooks
     * are overridden.
     */
    protected int grouplayoutid;
    protected int childlayoutid;

    public ExpendableAdapter(Context _context, ExpendableData<G, C> _data, int _glayoutid, int _clayoutid) {
        this.context = _context;
        this.data = _data;
        this.grouplayoutid = _glayoutid;
        this.childlayoutid = _clayoutid;
    }

    /**
     * Supplies everything the adapter reports about groups and children; the adapter keeps no
     * copy, so each query reads from here again.
     */
    public interface ExpendableData<G, C> {

        int getGroupCount();

        /**
         * @see android.widget.ExpandableListAdapter#getGroup(int)
         */
        G getGroup(int groupPosition);

        /**
         * @see android.widget.ExpandableListAdapter#getGroupId(int)
         */
        long getGroupId(int groupPosition);

        /**
         * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
         */
        int getChildrenCount(int groupPosition);

        /**
         * @see android.widget.ExpandableListAdapter#getChild(int,int)
         */
        C getChild(int groupPosition, int childPosition);

        /**
         * @see android.widget.ExpandableListAdapter#getChildId(int,int)
         */
        long getChildId(int groupPosition, int childPosition);
    }

    @Override
    public int getGroupCount() {
        return data.getGroupCount();
    }

    @Override
    public G getGroup(int groupPosition) {
        return data.getGroup(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return data.getGroupId(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.getChildrenCount(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return data.getChild(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return data.getChildId(groupPosition, childPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is reported as not selectable, so the list treats child rows as disabled.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        // Ids from ExpendableData are not declared stable, so the list cannot rely on them to
        // match rows across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // getGroup is called twice per row, once for the layout hook and once for binding, so
        // ExpendableData is queried both times.
        int layoutid = _getGroupLayoutId(groupPosition, getGroup(groupPosition));
        ZuvViewHolder viewHolder = ZuvViewHolder.get(context, convertView, parent, layoutid, groupPosition);
        group_convert(viewHolder, getGroup(groupPosition), groupPosition);
        return viewHolder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child layout comes from _getChildLayoutId, which by default ignores positions and
        // the item and returns childlayoutid.
        int layoutid = _getChildLayoutId(groupPosition, childPosition, getChild(groupPosition, childPosition));
        ZuvViewHolder viewHolder = ZuvViewHolder.get(context, convertView, parent, layoutid, groupPosition);
        child_convert(viewHolder, getChild(groupPosition, childPosition), groupPosition, childPosition);
        return viewHolder.getConvertView();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Types must agree with the layout hooks: a convert view is reused only for rows of the
        // same type, so different layouts under one type would get views inflated from the wrong
        // layout.
        return _getChildType(groupPosition, childPosition, getChild(groupPosition, childPosition));
    }

    @Override
    public int getChildTypeCount() {
        // Every value from _getChildType must lie from 0 to this count minus 1, and the same holds
        // for group types.
        return _getChildTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return _getGroupType(groupPosition, getGroup(groupPosition));
    }

    @Override
    public int getGroupTypeCount() {
        return _getGroupTypeCount();
    }

    /**
     * Binds a group item to its view holder.
     */
    public abstract void group_convert(ZuvViewHolder viewHolder, G g, int groupPosition);

    /**
     * Binds a child item to its view holder.
     */
    public abstract void child_convert(ZuvViewHolder viewHolder, C c, int groupPosition, int childPosition);

    /****
     * overridable hooks
     */
    public int _getGroupLayoutId(int groupPosition, G g) {
        // The defaults ignore position and item, so every group uses the constructor's layout.
        return grouplayoutid;
    }

    public int _getChildLayoutId(int groupPosition, int childPosition, C c) {
        return childlayoutid;
    }

    public int _getChildType(int groupPosition, int childPosition, C c) {
        // Every child is type 0 unless overridden, which fits the default count of 1.
        return 0;
    }

    public int _getChildTypeCount() {
        return 1;
    }

    public int _getGroupType(int groupPosition, G g) {
        return 0;
    }

    public int _getGroupTypeCount() {
        // One group type by default, matching _getGroupType's constant 0.
        return 1;
    }

    // Null observers are ignored
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // BaseExpandableListAdapter passes the observer to a DataSetObservable, which throws
        // IllegalArgumentException on null; this check turns such a call into a no-op.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
