/*
 * Groups bank entries under one name; setItems stores the given list itself and getItems returns
 * that same list, which is null until first set.
 */
package datamodels;

import java.util.ArrayList;

public class NetBankingGroupModel
{
    private String Name;
    private ArrayList<NetBankingChild> Items;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public ArrayList<NetBankingChild> getItems() {
        return Items;
    }

    public void setItems(ArrayList<NetBankingChild> items) {
        this.Items = items;
    }

}
