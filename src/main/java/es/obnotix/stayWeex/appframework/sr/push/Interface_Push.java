package es.obnotix.stayWeex.appframework.sr.push;

/**
 * Listener that Gestion_Push.setListenerPush keeps for push events.
 */
public interface Interface_Push {
}
