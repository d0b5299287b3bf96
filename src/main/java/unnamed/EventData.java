package unnamed;

public final class EventData extends Event {
    public final Object payload;
    public final Priority priority;
    public final ProductData productData;

    public EventData(Object payload, Priority priority, ProductData productData) {
        if (payload == null) {
            Checks.throwNullPointer("Null payload");
            throw null;
        }
        this.payload = payload;
        if (priority == null) {
            Checks.throwNullPointer("Null priority");
            throw null;
        }
        this.priority = priority;
        this.productData = productData;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Event) {
            EventData other = (EventData) o;
            if (this.payload.equals(other.payload) && priority.equals(other.priority)) {
                ProductData otherProductData = other.productData;
                ProductData ownProductData = this.productData;
                if (ownProductData == null ? otherProductData == null : ownProductData.equals(otherProductData)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = ((1000003 * 1000003 ^ payload.hashCode()) * 1000003 ^ priority.hashCode()) * 1000003;
        return (productData == null ? 0 : productData.hashCode()) ^ h;
    }

    @Override
    public final String toString() {
        return "Event{code=null, payload=" + payload + ", priority=" + priority + ", productData=" + productData + "}";
    }
}
