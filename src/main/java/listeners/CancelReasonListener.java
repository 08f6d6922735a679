/*
 * Reports a tapped cancellation reason with its selected state and list position.
 */
package listeners;

import datamodels.CancellationReasonModel;

public interface CancelReasonListener {
    void selectReason(CancellationReasonModel reason, boolean isSelected, int position);
}
