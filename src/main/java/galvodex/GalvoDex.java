/*
 * Fills a model object from a property-list NSObject. extractFrom wraps the source in an
 * Extractor, and with optionally attaches an ExtractionContext. into then resolves a companion
 * class named after the model's runtime class plus "$$ModelExtractor", instantiates it
 * reflectively and lets it copy values using the shared NSExtractor. Reflection failures are
 * rethrown as RuntimeException. Models that implement IOnExtractionFinishListener are notified
 * after the copy.
 */
package galvodex;

import androidx.annotation.NonNull;

import com.dd.plist.NSObject;

import galvodex.external.IOnExtractionFinishListener;
import galvodex.internal.IModelExtractor;

import extraction.ExtractionContext;

public final class GalvoDex {

  /**
   * Use this value if you don't received a value from the server so you can differentiate the
   * default value from your logic.
   */
  public static final int NO_VALUE_RECEIVED = -1;
  public static final int NO_VALUE_RECEIVED_DEFAULT_VALUE_INT = 0;

  /**
   * Throwing here means that even reflective instantiation of this holder class fails.
   */
  private GalvoDex() {
    throw new AssertionError("No instances.");
  }

  static IModelExtractor createExtractorFor(@NonNull Object clazz)
      throws ClassNotFoundException, IllegalAccessException, InstantiationException {

    return createModelExtractorClassFor(clazz);
  }

  private static IModelExtractor<Object> createModelExtractorClassFor(@NonNull Object clazz)
      throws ClassNotFoundException, IllegalAccessException, InstantiationException {

    Class<?> theClass = getModelExtractorClass(clazz);
    // This needs an accessible no-argument constructor on the companion class. Otherwise it throws
    // IllegalAccessException or InstantiationException, which into rewraps.
    return (IModelExtractor<Object>) theClass.newInstance();
  }

  private static Class<?> getModelExtractorClass(@NonNull Object clazz)
      throws ClassNotFoundException {
    // The lookup uses the runtime class, so a subclass needs its own companion class. For example,
    // an object of class a.B resolves a.B$$ModelExtractor.
    String clazzName = clazz.getClass().getName();
    return Class.forName(clazzName + "$$ModelExtractor");
  }

  public static Extractor extractFrom(@SuppressWarnings("TypeMayBeWeakened")
      NSObject nsObject) {
    return new Extractor(nsObject);
  }

  public static final class Extractor {

    private final NSObject nsObject;
    /**
     * This stays null unless with is called, and it is passed as is to the companion extractor.
     */
    private ExtractionContext mTimeProvider;

    private Extractor(NSObject nsObject) {
      this.nsObject = nsObject;
    }

    /**
     * Returns this so it can be chained between extractFrom and into. It only affects into calls
     * made afterwards.
     */
    public Extractor with(@NonNull ExtractionContext timeProvider) {
      mTimeProvider = timeProvider;
      return this;
    }

    public <T> T into(@NonNull T clazz) {
      try {
        IModelExtractor<T> extractor = createExtractorFor(clazz);
        if (extractor != null) {
          extractor.extract(clazz, this.nsObject, NSExtractor.INSTANCE, mTimeProvider);

          // The listener runs only after extract returns without throwing.
          if (clazz instanceof IOnExtractionFinishListener) {
            ((IOnExtractionFinishListener) clazz).onFinishedExtracting();
          }
        }
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(
            "Could not find Extractor class for " + clazz.getClass().getName(), e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(
            "Can't create Extractor class for " + clazz.getClass().getName(), e);
      } catch (InstantiationException e) {
        throw new RuntimeException(
            "Exception when handling IModelExtractor " + e.getMessage(), e);
      }
      // Returns the same object that was passed in, now filled.
      return clazz;
    }
  }
}
