package com.raltaza.data;

/**
 * One row of a box list: what it shows (itemtype) and which box and items it shows. An index that
 * does not apply is -1.
 */
public class boxlistitem {
    public String itemtype;
    public int boxIndex;
    public int itemIndex = -1;
    public int itemIndex2 = -1;
    public int useIndex = -1;

    static boxlistitem mk(String itemtype, int boxIndex) {
        boxlistitem m = new boxlistitem();
        m.itemtype = itemtype;
        m.boxIndex = boxIndex;
        return m;
    }

    public static boxlistitem mkTitle(int boxIndex) {
        return mk("title", boxIndex);
    }

    public static boxlistitem mkScrolllist(int boxIndex) {
        return mk("scrolllist", boxIndex);
    }

    public static boxlistitem mkPagelist(int boxIndex) {
        return mk("pagelist", boxIndex);
    }

    public static boxlistitem mkBigphoto(int boxIndex) {
        return mk("bigphoto", boxIndex);
    }

    public static boxlistitem mkGrid1Item(int boxIndex, int itemIndex) {
        boxlistitem m = mk("grid1", boxIndex);
        m.itemIndex = itemIndex;
        return m;
    }

    public static boxlistitem mkGrid2Item(int boxIndex, int itemIndex, int itemIndex2) {
        boxlistitem m = mk("grid2", boxIndex);
        m.itemIndex = itemIndex;
        m.itemIndex2 = itemIndex2;
        return m;
    }

    public static boxlistitem mkItem(int boxIndex, int itemIndex) {
        boxlistitem m = mk("item", boxIndex);
        m.itemIndex = itemIndex;
        return m;
    }

    /**
     * useIndex counts the rows the box has shown before this one.
     */
    public static boxlistitem mkItem(String itemtype, int boxIndex, int itemIndex, int useIndex) {
        boxlistitem m = mk(itemtype, boxIndex);
        m.itemIndex = itemIndex;
        m.useIndex = useIndex;
        return m;
    }
}
