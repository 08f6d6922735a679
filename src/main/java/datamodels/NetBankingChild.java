/*
 * Holds one bank entry for a net-banking list: a display name, a bank id, an image path and a
 * separate int image, each read and replaced through its own getter and setter.
 */
package datamodels;

public class NetBankingChild
{
    private String  Name;
    private int Image;
    private String BankId;
    private String image_Path;


    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getImage() {
        return Image;
    }

    public void setImage(int image) {
        this.Image = image;
    }

    public String getBankId() {
        return BankId;
    }

    public void setBankId(String bankId) {
        this.BankId = bankId;
    }

    public String getImage_Path() {
        return image_Path;
    }

    public void setImage_Path(String image_Path) {
        this.image_Path = image_Path;
    }


    /**
     * Sets only the name, id and image path; Image stays 0 until setImage is called.
     */
    public NetBankingChild(String bank_name,String bank_id,String bank_image) {
        this.Name=bank_name;
        this.BankId=bank_id;
        this.image_Path=bank_image;
    }

    public NetBankingChild() {
    }
}
