// Stand-in for the unserved android-pickers library: the single picker's callback.
package cn.addapp.pickers.listeners;

public interface OnItemPickListener<T> {
    void onItemPicked(int index, T item);
}
