/*
 * Declares no methods, so implementing it adds no obligations.
 */
package taj.zub.ramzan2020.database;

public interface ServerService {
}
