// Stand-in for the unserved android-pickers library: the linkage picker's callback (third is null with two wheels).
package cn.addapp.pickers.listeners;

public interface OnMoreItemPickListener<T> {
    void onItemPicked(T first, T second, T third);
}
