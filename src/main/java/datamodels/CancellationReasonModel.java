/*
 * One cancellation reason and whether it starts selected; both are fixed at construction, as there
 * are no setters.
 */
package datamodels;

public class CancellationReasonModel {
    private String reason;
    private boolean selected_flag;

    public CancellationReasonModel(String reason, boolean selected_flag) {
        this.reason = reason;
        this.selected_flag = selected_flag;
    }

    public String getReason() {
        return reason;
    }

    public boolean isSelected_flag() {
        return selected_flag;
    }
}
