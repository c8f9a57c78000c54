/*
 * Marks a type as an extraction model. It is kept in class files but is not visible at runtime.
 */
package galvodex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ExtractModel {
}
