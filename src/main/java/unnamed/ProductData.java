/*
 * A value class for a product id that may be null. equals and hashCode agree: a null id hashes to
 * 0 and equals only another null id.
 */
package unnamed;

/** The product an event belongs to. */
public final class ProductData {
    public final Integer productId;

    public ProductData(Integer productId) {
        this.productId = productId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProductData && Equality.areEqual(productId, ((ProductData) o).productId);
    }

    @Override
    public int hashCode() {
        return productId == null ? 0 : productId.hashCode();
    }

    @Override
    public String toString() {
        return "ProductData{productId=" + productId + "}";
    }
}
