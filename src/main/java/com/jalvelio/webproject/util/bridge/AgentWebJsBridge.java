/*
 * Adapts an AgentWeb view to BridgeHandler by passing the function name and string arguments to
 * AgentWeb's quickCallJs.
 */
package com.jalvelio.webproject.util.bridge;

import com.just.agentweb.AgentWeb;

public final class AgentWebJsBridge implements BridgeHandler {
    private final AgentWeb agentWeb;

    public AgentWebJsBridge(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    @Override
    public void callHandler(String function, String... args) {
        agentWeb.getJsAccessEntrace().quickCallJs(function, args);
    }
}
