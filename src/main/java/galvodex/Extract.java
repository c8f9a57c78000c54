package galvodex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Extracts the annotated property value based on the properties type.
 * Supported types are:
 * <ul>
 * <li>{@code int} -&gt; {@link NSNumber#intValue()}</li>
 * <li>{@code long} -&gt; {@link NSNumber#longValue()}</li>
 * <li>{@code boolean} -&gt; {@link NSNumber#boolValue()}</li>
 * <li>{@code boolean} -&gt; {@link NSString} => yes = true</li>
 * <li>{@code float} -&gt; {@link NSNumber#floatValue()}</li>
 * <li>{@code double} -&gt; {@link NSNumber#doubleValue()}</li>
 * <li>{@link String}</li>
 * </ul>
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Extract {

    /**
     * The name of the nsDictionary key
     *
     * @return the name
     */
    String name() default "";

    /**
     * Defaults to true, so fields must opt out explicitly. With CLASS retention, this value cannot
     * be read by runtime reflection.
     */
    boolean shouldApplyTimeDelta() default true;
}
