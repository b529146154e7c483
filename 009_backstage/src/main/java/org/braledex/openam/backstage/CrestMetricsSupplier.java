/*
 * Collects a fixed selection of monitoring metrics with one CREST query against "metrics/api". The
 * content of each matching resource becomes one element of a JSON array. The filter is built once
 * when the class loads. The connection factory and context supplier come from the constructor, and
 * each getMetrics call opens a connection and takes a context from them. If the query throws a
 * ResourceException, the result is null rather than a partly filled array.
 */
package org.braledex.openam.backstage;

import com.sun.identity.shared.debug.Debug;

import java.util.function.Supplier;

import org.braledex.backstage.connect.client.MetricsSupplier;
import org.braledex.json.JsonPointer;
import org.braledex.json.JsonValue;
import org.braledex.json.resource.ConnectionFactory;
import org.braledex.json.resource.QueryRequest;
import org.braledex.json.resource.Requests;
import org.braledex.json.resource.ResourceException;
import org.braledex.services.context.Context;
import org.braledex.util.query.QueryFilter;

/**
 * CREST implementation of the {@link MetricsSupplier} interface.
 */
public class CrestMetricsSupplier implements MetricsSupplier {

    /**
     * Used only to log a failed metrics query.
     */
    private static final Debug DEBUG = Debug.getInstance("amMonitoring");

    private static final String COUNT = "count";
    private static final String VALUE = "value";
    private static final JsonPointer ID_PTR = JsonPointer.ptr("_id");

    /**
     * An OR of exact ids and prefix-plus-substring pairs. For example,
     * "authentication.module.DataStore.success" matches through startsWith
     * "authentication.module." together with contains ".success". Any id beginning with
     * "oauth2.grant." matches on its own. Because contains tests for a substring anywhere, the
     * suffix part can also match in the middle of an id.
     */
    private static final QueryFilter<JsonPointer> METRIC_QUERY_FILTER =
            QueryFilter.or(
                    QueryFilter.equalTo(ID_PTR, "authentication.success"),
                    QueryFilter.equalTo(ID_PTR, "authentication.failure"),
                    QueryFilter.equalTo(ID_PTR, "authentication.timeout"),
                    QueryFilter.equalTo(ID_PTR, "authentication.unique-uuid.success"),
                    QueryFilter.and(
                            QueryFilter.startsWith(ID_PTR, "authentication.module."),
                            QueryFilter.contains(ID_PTR, ".success")),
                    QueryFilter.and(
                            QueryFilter.startsWith(ID_PTR, "authentication.module."),
                            QueryFilter.contains(ID_PTR, ".failure")),
                    QueryFilter.and(
                            QueryFilter.startsWith(ID_PTR, "authorization.policy-set."),
                            QueryFilter.contains(ID_PTR, ".evaluate.success")),
                    QueryFilter.and(
                            QueryFilter.startsWith(ID_PTR, "authorization.policy-set."),
                            QueryFilter.contains(ID_PTR, ".evaluate.advice.")),
                    QueryFilter.startsWith(ID_PTR, "oauth2.grant."),
                    QueryFilter.and(
                            QueryFilter.startsWith(ID_PTR, "oauth2.token."),
                            QueryFilter.contains(ID_PTR, ".issue")),
                    QueryFilter.equalTo(ID_PTR, "session.cts-based.create.success"),
                    QueryFilter.equalTo(ID_PTR, "session.client-based.create.success"));

    private final ConnectionFactory connectionFactory;
    /**
     * Called once per getMetrics, so the context comes from whatever the supplier yields at query
     * time.
     */
    private final Supplier<Context> contextSupplier;

    /**
     * Package-private, and in the shown code instances are built only by the Guice module's
     * provider.
     */
    CrestMetricsSupplier(ConnectionFactory connectionFactory, Supplier<Context> contextSupplier) {
        this.connectionFactory = connectionFactory;
        this.contextSupplier = contextSupplier;
    }

    @Override
    public JsonValue getMetrics() {
        try {
            // Created before the query so the result handler can append to it.
            JsonValue metrics = JsonValue.json(JsonValue.array());
            // Limits each returned resource to the _id, count and value fields.
            QueryRequest query = Requests.newQueryRequest("metrics/api")
                    .setQueryFilter(METRIC_QUERY_FILTER)
                    .addField("_id", COUNT)
                    .addField("_id", VALUE);

            // A new connection is requested from the factory on every call.
            connectionFactory.getConnection()
                    .query(contextSupplier.get(),
                            query,
                            resource -> {
                                // Appends the resource's content object as one array element.
                                metrics.add(resource.getContent().getObject());
                                // Returning true lets the query keep delivering results, whereas
                                // false would stop it after the first resource.
                                return true;
                            });
            return metrics;
        } catch (ResourceException e) {
            DEBUG.message("Unable to collect metrics", e);
            // A null result signals failure to the caller, and the cause is logged only at debug
            // message level.
            return null;
        }
    }
}
