package galvodex.external;

/**
 * Interface for extractor that need some actions called after the extraction of the nsobject to model is completed.
 */
public interface IOnExtractionFinishListener {

    /**
     * Hook for work that needs every model field already extracted.
     */
    public void onFinishedExtracting();

}
