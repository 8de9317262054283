/**
 * Exposes five form fields through read-only getters; being private, they can be assigned only
 * within this class.
 */
public final class MenuItems extends FieldPair {

    private FormField firstItem;
    private FormField secondItem;
    private FormField thirdItem;
    private FormField fourthItem;
    private FormField fifthItem;

    public final FormField getFirstItem() {
        return firstItem;
    }

    public final FormField getSecondItem() {
        return secondItem;
    }

    public final FormField getThirdItem() {
        return thirdItem;
    }

    public final FormField getFourthItem() {
        return fourthItem;
    }

    public final FormField getFifthItem() {
        return fifthItem;
    }
}
