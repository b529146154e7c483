/*
 * Stand-in for the Welrovex ClearKey client and service (an outside server that can't be had):
 * does the pairing, registration check and fraud check locally, in memory, from what the nodes
 * send. An account is paired with the device blackbox it registers with; the blackbox is the
 * device's fingerprint, fields split by '|', the first naming the device type. Only a service URL
 * on this machine is answered. Called members only.
 */
package com.welrovex.clearkey.client;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Calls the ClearKey service of a subscriber. */
public class ClearKeyRegistrationCheckClient {

    /** Service URL and subscriber, then account, then paired blackbox. */
    private static final Map<String, Map<String, String>> PAIRINGS = new ConcurrentHashMap<>();

    private final Map<String, String> pairings;

    public ClearKeyRegistrationCheckClient(String subscriberId, String username, String password, String url) {
        if (!Set.of("127.0.0.1", "localhost", "[::1]").contains(URI.create(url).getHost())) {
            throw new IllegalArgumentException("ClearKey service not reachable at " + url);
        }
        this.pairings = PAIRINGS.computeIfAbsent(url + "|" + subscriberId, key -> new ConcurrentHashMap<>());
    }

    /** Pairs the account with the device. */
    public Map<String, String> register(String accountCode, String ipAddress, String blackbox) {
        pairings.put(account(accountCode), device(blackbox));
        return Map.of("deviceType", deviceType(blackbox), "transactionId", UUID.randomUUID().toString());
    }

    /** Compares the device with the account's paired one: MATCH, NO_MATCH or NOT_REGISTERED. */
    public Map<String, String> registrationCheck(String accountCode, String ipAddress, String blackbox) {
        String paired = pairings.get(account(accountCode));
        Map<String, String> check = new HashMap<>();
        check.put("deviceType", deviceType(blackbox));
        check.put("matchStatus", paired == null ? "NOT_REGISTERED" : paired.equals(blackbox) ? "MATCH" : "NO_MATCH");
        check.put("measureOfChange", paired == null ? null : String.valueOf(change(paired, blackbox)));
        return check;
    }

    /** Removes the account's pairing. */
    public Map<String, String> resetPairing(String accountCode) {
        return Map.of("reset", String.valueOf(pairings.remove(account(accountCode)) != null));
    }

    /**
     * Allows (A) the paired device, sends a slightly changed one to review (R), denies (D) an
     * unpaired account or a device that changed in most of its fields.
     */
    public Map<String, String> fraudCheck(String accountCode, String ipAddress, String blackbox, String rulesetName) {
        String paired = pairings.get(account(accountCode));
        int change = paired == null ? 100 : change(paired, device(blackbox));
        String result = change == 0 ? "A" : change < 50 ? "R" : "D";
        String reason = paired == null ? "account not paired" : change == 0 ? "paired device" : "device changed";
        return Map.of("result", result, "reason", rulesetName + ": " + reason, "mlValue1", String.valueOf(change));
    }

    private static String account(String accountCode) {
        if (accountCode == null || accountCode.isEmpty()) {
            throw new IllegalArgumentException("accountCode is required");
        }
        return accountCode;
    }

    private static String device(String blackbox) {
        if (blackbox == null || blackbox.isEmpty()) {
            throw new IllegalArgumentException("blackbox is required");
        }
        return blackbox;
    }

    private static String deviceType(String blackbox) {
        return device(blackbox).split("\\|")[0];
    }

    /** The share of fields (in percent) that differ between two blackboxes. */
    private static int change(String paired, String blackbox) {
        String[] was = paired.split("\\|");
        String[] is = blackbox.split("\\|");
        int fields = Math.max(was.length, is.length);
        int differ = 0;
        for (int i = 0; i < fields; i++) {
            if (i >= was.length || i >= is.length || !was[i].equals(is[i])) {
                differ++;
            }
        }
        return differ * 100 / fields;
    }
}
