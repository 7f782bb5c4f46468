/*
 * Registers the library name "common" with LibraryRegistry whenever an instance is constructed.
 */
package app.common;

import components.DependencyProvider;

import library.LibraryRegistry;

public final class CommonInitializer {

    public CommonInitializer(final DependencyProvider pair) {
        LibraryRegistry.register("common");
    }

}
