package functions;

/**
 * One step of a fold: combines the accumulated value with the next element.
 */
public interface Folder {
    Object apply(Object acc, Object element);
}
