/*
 * Reports a saved card's CVV entry, or its no-CVV choice with isCvv false, and a request to remove
 * it.
 */
package listeners;

import datamodels.CardDataModel;

public interface CvvListener {
    void selectedCardDetails(CardDataModel card, String cvv, int position, boolean isCvv);

    void deleteCard(CardDataModel card, int position);
}
