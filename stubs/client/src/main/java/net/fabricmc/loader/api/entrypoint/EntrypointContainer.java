// Stand-in for Fabric Loader's EntrypointContainer: one mod's instance of an entrypoint.
package net.fabricmc.loader.api.entrypoint;

public interface EntrypointContainer<T> {
    T getEntrypoint();
}
