package galvodex.internal;

import com.dd.plist.NSObject;

import extraction.ExtractionContext;

/**
 * Simple interface that must be implemented by all classes that want to extract model from {@link NSObject}.
 *
 * @param <T> the model type to extract
 */
public interface IModelExtractor<T> {

    /**
     * Method that must be implemented by extract specifc details for a model object.
     *
     * @param extractMe the model object that need to be extracted.
     * @param nsobject  the unparsed object.
     * @param extractor an used extractor.
     * @param context   a context for communication about some requised states with extractor.
     */
    public void extract(T extractMe, NSObject nsobject, INSExtractor extractor, ExtractionContext context);
}
