package com.welrovex.plugins.braledex;

import com.google.inject.assistedinject.Assisted;
import com.welrovex.clearkey.client.ClearKeyRegistrationCheckClient;

import javax.inject.Inject;

import org.braledex.openam.auth.node.api.AbstractDecisionNode;
import org.braledex.openam.auth.node.api.NodeProcessException;
import org.braledex.openam.core.realms.Realm;
import org.braledex.openam.sm.AnnotatedServiceRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to handle serviceRegistry and realm management.
 *
 */
public abstract class AbstractClearKeyNode extends AbstractDecisionNode {

  private final Logger logger = LoggerFactory.getLogger(ClearKeyRegistrationCheckNode.class);
  private final AnnotatedServiceRegistry serviceRegistry;
  private final Realm realm;
  protected ClearKeyRegistrationCheckClient clearKeyClient;

  /**
   * Constructor to build node and create client.
   *
   *
   * @param realm Current realm.
   * @param serviceRegistry Service Registry to access config data.
   * @throws NodeProcessException If a config cannot be found.
   */
  @Inject
  public AbstractClearKeyNode(@Assisted Realm realm, AnnotatedServiceRegistry serviceRegistry) throws NodeProcessException {
    this.serviceRegistry = serviceRegistry;
    this.realm = realm;

    // The realm config is looked up while the node is being built. If the realm has no
    // WelrovexConfigService, construction fails with NodeProcessException, not later in process.
    WelrovexConfigService config = WelrovexNodeUtils.getClearKeyConfig(serviceRegistry, realm);
    logger.debug("Creating ClearKeyClient with sub[{}] username[{}], clearKeyUrl[{}]", config.getSubscriberId(), config.getUsername(), config.getClearKeyUrl());

    // The char[] password is turned into a String because the client takes one. String.valueOf
    // copies the characters, and a null array throws NullPointerException here.
    this.clearKeyClient = new ClearKeyRegistrationCheckClient(config.getSubscriberId(), config.getUsername(), String.valueOf(config.getPassword()), config.getClearKeyUrl());
  }

  /**
   * Constructor to build node with a given client.
   *
   *
   * @param realm Current realm.
   * @param serviceRegistry Service Registry to access config data.
   * @param client The clearKey client to use.
   */
  public AbstractClearKeyNode(Realm realm, AnnotatedServiceRegistry serviceRegistry, ClearKeyRegistrationCheckClient client) {
    // This constructor does no config lookup, so the realm needs no ClearKey config.
    this.serviceRegistry = serviceRegistry;
    this.realm = realm;
    this.clearKeyClient = client;
  }
}
