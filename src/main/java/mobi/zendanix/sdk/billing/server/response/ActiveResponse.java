/*
 * A reply type that adds nothing to ServerResponse's code and message.
 */
package mobi.zendanix.sdk.billing.server.response;

import mobi.zendanix.sdk.server.ServerResponse;

public class ActiveResponse extends ServerResponse {
}
