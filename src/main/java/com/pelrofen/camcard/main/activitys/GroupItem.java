package com.pelrofen.camcard.main.activitys;

/**
 * A card group as the group lists show it: its name, how many cards it holds and its id (the
 * fixed groups have negative ids). Every item is a group row (type 0).
 */
class GroupItem {
    final String name;
    final int count;
    final long id;

    GroupItem(String name, int count, long id) {
        this.name = name;
        this.count = count;
        this.id = id;
    }

    String getName() {
        return name;
    }

    int getCount() {
        return count;
    }

    long getId() {
        return id;
    }

    int getType() {
        return 0;
    }
}
