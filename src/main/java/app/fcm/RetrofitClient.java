package app.fcm;

import e.g.f.j_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import l.v;
import l.z;

import o.a0;
import o.e0;
import o.i_2;
import o.m_2;
import o.w;

/**
 * Holds one client, built on first use and shared by every caller.
 */
public class RetrofitClient {

    private static e0 retrofit;

    /**
     * baseUrl is read only on the first call; later calls return the cached client whatever URL
     * they pass.
     */
    public static e0 getClient(String baseUrl) {
        if (retrofit == null) {
            // Builds the shared client with a JSON converter; the base URL must end in '/'
            a0 platform = a0.b;
            List converterFactories = new ArrayList<>();
            ArrayList callAdapterFactories = new ArrayList<>();
            Objects.requireNonNull(baseUrl, "baseUrl == null");
            v.a urlBuilder = new v.a();
            urlBuilder.c(null, baseUrl);
            v url = urlBuilder.a();
            List<String> pathSegments = url.f;
            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + url);
            }
            j_2 gson = new j_2();
            converterFactories.add(new o.j0.a.a(gson));
            z httpClient = new z();
            Executor callbackExecutor = platform.a();
            ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
            m_2 defaultAdapterFactory = new m_2(callbackExecutor);
            adapterFactories.addAll(platform.a ? Arrays.asList(new o.e_2.a[]{i_2.a, defaultAdapterFactory}) : Collections.singletonList(defaultAdapterFactory));
            // The list is sized for o.c_2, each registered converter, and w.a when platform.a is
            // set.
            ArrayList allConverterFactories = new ArrayList<>(converterFactories.size() + 1 + (platform.a ? 1 : 0));
            // Order is kept: o.c_2 first, then the registered converters, then any platform entry.
            allConverterFactories.add(new o.c_2());
            allConverterFactories.addAll(converterFactories);
            allConverterFactories.addAll(platform.a ? Collections.singletonList(w.a) : Collections.emptyList());
            // Both factory lists are passed as unmodifiable views.
            retrofit = new e0(httpClient, url, Collections.unmodifiableList(allConverterFactories),
                    Collections.unmodifiableList(adapterFactories), callbackExecutor, false);
        }
        return retrofit;
    }
}
