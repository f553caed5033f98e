/*
 * Immutable value holding two LinkEndpoint fields and a LinkStatus, with equality over all three
 * fields and a readable string form.
 */
package unnamed;

import java.util.Objects;

public final class DeviceLinkState {

    public final LinkEndpoint extra;
    public final LinkEndpoint left;
    public final LinkStatus right;

    public DeviceLinkState(LinkEndpoint extra, LinkEndpoint left, LinkStatus right) {
        this.extra = extra;
        this.left = left;
        this.right = right;
    }

    public LinkStatus getExtra() {
        return right;
    }

    public LinkEndpoint getLeft() {
        return extra;
    }

    public LinkEndpoint getRight() {
        return left;
    }

    public boolean hasNoRight() {
        return left == null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeviceLinkState)) {
            return false;
        }
        DeviceLinkState other = (DeviceLinkState) obj;
        return Objects.equals(extra, other.extra) && Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        // Combining with XOR means two states whose endpoints are swapped hash the same, although
        // equals tells them apart.
        return Objects.hashCode(extra) ^ (Objects.hashCode(left) ^ Objects.hashCode(right));
    }

    @Override
    public String toString() {
        // Produces, for example, "[ A , B : 5 ]", where 5 is the status code; a null status prints
        // "null".
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append(extra);
        sb.append(" , ");
        sb.append(left);
        sb.append(" : ");
        LinkStatus status = right;
        sb.append(status == null ? "null" : Integer.valueOf(status.getCode()));
        sb.append(" ]");
        return sb.toString();
    }
}
