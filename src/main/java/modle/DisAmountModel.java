/*
 * Plain holder pairing an amount string with an int position; the fragment passes a list of these
 * to RefreshAdapter alongside the result items.
 */
package modle;

public class DisAmountModel {
    private String disAmount;
    private int position;

    public String getDisAmount() {
        return disAmount;
    }

    public void setDisAmount(String disAmount) {
        this.disAmount = disAmount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
