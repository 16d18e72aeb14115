/*
 * Forwards world-clock changes to one registered observer, only on the server thread, only when
 * registered and only when the value actually changed. Observer exceptions are logged rather than
 * rethrown.
 */
package com.telvibex.essence_ascendance.gameplay;

import com.telvibex.essence_ascendance.EssenceAscendance;

import java.util.Objects;

import net.minecraft.server.MinecraftServer;

/** Publishes only world-clock values committed by the server. */
public final class WorldClockObservations {
    private static Observer observer;

    private WorldClockObservations(){}

    /**
     * Registration is allowed once; a second call throws.
     */
    public static void register(Observer consumer){
        if(observer!=null)throw new IllegalStateException("Clock observer already registered");
        observer=Objects.requireNonNull(consumer);
    }

    public static void changed(MinecraftServer server,long previous,long current){if(!server.isSameThread()
            ||observer==null||previous==current)return;try{observer.changed(server,previous,current);
        }catch(RuntimeException failure){EssenceAscendance.LOGGER.error(
                "Committed world clock observation failed",failure);}}

    @FunctionalInterface public interface Observer{
        void changed(MinecraftServer server,long previous,long current);}
}
