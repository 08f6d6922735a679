/*
 * A saved card's display string and its card type, read by the saved cards list.
 */
package datamodels;

public class CardDataModel {
    public String card_str;
    public String card_type;
}
