/*
 * Reads the JSON asset with Gson, then turns each channel entry into a Channel by reflection on
 * its class name. It fills in the channel's id, weight, operator and a link back to this config,
 * then passes it that channel's own codes. Any failure while reading or building is rethrown as
 * IllegalStateException, so init cannot go on with a config that is half built. Afterwards
 * getBillingCode looks codes up by id, and pickChannel chooses among one operator's channels in
 * proportion to their weights.
 */
package mobi.zendanix.sdk.billing.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mobi.zendanix.sdk.billing.BillingCode;
import mobi.zendanix.sdk.billing.config.impl.chinatelecom.ChinaTelecomChannel;
import mobi.zendanix.sdk.billing.config.impl.chinaunicom.ChinaUnicomWoStoreChannel;
import mobi.zendanix.sdk.billing.methods.Operator;

/**
 * The billing config, read from assets/billing_config.json: the billing codes, the sound flag and
 * the channels with their codes.
 */
public class BillingConfig {
    private boolean sound;
    private List<BillingCode> codes;
    private List<ChannelEntry> channels;
    /**
     * transient keeps Gson from filling this field; load builds it from channels.
     */
    private transient List<Channel> channelList;

    /**
     * One channel as the JSON gives it; "class" is a Java keyword, so the field is mapped with
     * SerializedName.
     */
    private static class ChannelEntry {
        String id;
        int weight;
        Operator operator;
        JsonObject codes;
        @SerializedName("class")
        String className;
    }

    public static BillingConfig load(Context context) {
        Gson gson = new Gson();
        try (Reader reader = new InputStreamReader(
                context.getAssets().open("billing_config.json"), "UTF-8")) {
            BillingConfig config = gson.fromJson(reader, BillingConfig.class);
            config.channelList = new ArrayList<>();
            for (ChannelEntry entry : config.channels) {
                // The class named must be a Channel with a no-arg constructor that can be reached;
                // otherwise the cast or newInstance throws and the whole load fails.
                Channel channel = (Channel) Class.forName(entry.className)
                        .getDeclaredConstructor().newInstance();
                channel.id = entry.id;
                channel.weight = entry.weight;
                channel.operator = entry.operator;
                channel.config = config;
                // A telecom channel reads each value as an SMSCode tagged with its key as the
                // billing code. Every other channel is cast to ChinaUnicomWoStoreChannel and gets
                // the value as a string pay index, so any other channel class fails the cast.
                for (Map.Entry<String, JsonElement> code : entry.codes.entrySet()) {
                    if (channel instanceof ChinaTelecomChannel) {
                        ChinaTelecomChannel.SMSCode smsCode = gson.fromJson(code.getValue(),
                                ChinaTelecomChannel.SMSCode.class);
                        smsCode.setBillingCode(code.getKey());
                        ((ChinaTelecomChannel) channel).addCode(smsCode);
                    } else {
                        ((ChinaUnicomWoStoreChannel) channel).addPayIndex(code.getKey(),
                                code.getValue().getAsString());
                    }
                }
                config.channelList.add(channel);
            }
            return config;
        } catch (Exception e) {
            // The catch covers parsing, reflection and the casts, so every load failure arrives in
            // this one form.
            throw new IllegalStateException("billing config can't be read", e);
        }
    }

    public BillingCode getBillingCode(String id) {
        // Linear search where the first match wins, so with duplicate ids the later codes are
        // never found; a null id finds nothing.
        for (BillingCode code : codes) {
            if (code.getId().equals(id)) {
                return code;
            }
        }
        return null;
    }

    public boolean isSoundEnabled() {
        return sound;
    }

    public List<Channel> getChannels() {
        return channelList;
    }

    /** Picks one of the operator's channels at random by weight; null when it has none. */
    public Channel pickChannel(Operator operator, Random random) {
        // An operator of null matches only the channels whose entry gives no operator.
        int totalWeight = 0;
        for (Channel channel : channelList) {
            if (channel.operator == operator) {
                totalWeight += channel.weight;
            }
        }
        // No matching channel, or only zero weights, gives null.
        if (totalWeight <= 0) {
            return null;
        }
        // With weights 3 and 1, pick falls in 0..3. Picks 0 to 2 go below zero at the first
        // channel (for example 2 - 3 = -1). Pick 3 reaches 0 there, then 0 - 1 = -1 at the second,
        // so the odds are 3:1.
        int pick = random.nextInt(totalWeight);
        for (Channel channel : channelList) {
            // pick is reduced only for channels of this operator, so the other channels never use
            // up the draw.
            if (channel.operator == operator && (pick -= channel.weight) < 0) {
                return channel;
            }
        }
        return null;
    }
}
