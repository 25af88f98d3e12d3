/*
 * Named, annotated declaration container offering a name, a descriptor string and a matches test.
 */
package app.reflect;

public interface NamedDescriptor extends DeclarationContainer, AnnotatedElement {
    boolean matches(Object o);

    String getName();

    String getDescriptorString();

    @Override
    int hashCode();
}
