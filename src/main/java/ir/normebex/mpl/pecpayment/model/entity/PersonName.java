package ir.normebex.mpl.pecpayment.model.entity;

/**
 * A card-to-card payment request: saved source card id, token, keep-card flag and encrypted card data.
 */
public final class PersonName {

    private String nickname;

    private String lastName;

    private boolean active;

    private String firstName;

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

}
