// Stand-in for mezz.jei.api.runtime.IJeiRuntime: the running JEI handed to plugins (no member is called).
package mezz.jei.api.runtime;

public interface IJeiRuntime {
}
