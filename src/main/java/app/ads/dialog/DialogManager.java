/*
 * Holds a static volatile instance field and one public slot per popup variant. Nothing here
 * creates the instance or fills the slots.
 */
package app.ads.dialog;

public class DialogManager {
    public static volatile DialogManager instance;


    public PopCreativeOneDialog pop1Dialog;
    public PopCreativeTwoDialog pop2Dialog;
    public PopCreativeThreeDialog pop3Dialog;
    public PopCreativeFourDialog pop4Dialog;
    public PopCreative5Dialog pop5Dialog;
    public PopCreative6Dialog pop6Dialog;
    public PopCreative7Dialog pop7Dialog;


    public DialogManager() {
    }
}
