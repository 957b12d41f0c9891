Feature: Frappe API steps

  Scenario: An extra Authorization header stands for the login
    Given user set api headers
      | Authorization | ${frappe-api-token} |
    And user create record by frappe desk save docs api
      | /frappe/supplier.json | Save |
    Then response status code should be 200

  Scenario: Records, documents and flows through the Frappe API
    Given user login to application by api
      | Administrator | admin |
    And user get details by frappe client get api with single filter
      | Supplier | supplier_name | Stub Supplier |
    Then user verifies response attribute "message.on_hold" value should be 0
    And user set int value by frappe client set value api with filters and fieldname
      | Supplier      |
      | Stub Supplier |
      | on_hold       |
      | 1             |
    And user get list by frappe client getList api with filters
      | Supplier | {"on_hold":1} |
    Then user verifies response attribute "message.name" list values contains "Stub Supplier"
    And user create record by frappe desk save docs api with payload
      | frappe/purchase-order.json | po |
    Then user verifies response attribute "docs[0].docstatus" value should be 1
    And get response "docs[0].name" string attribute and store into session "po-id"
    And user create purchase receipt
      | purchase_order | ${po-id} |
    And get response "message" string attribute and store into session "pr-id"
    And user get value by frappe client get value api with filters and fieldname
      | Purchase Receipt Item | {"parent":"${pr-id}"} | purchase_order |
    Then user verifies response attribute "message.purchase_order" value should be "${po-id}"
    And user user make mapped doc
      | erpnext.stock.doctype.purchase_receipt.purchase_receipt.make_purchase_invoice | ${pr-id} |
    Then user verifies response attribute "message.items[0].purchase_receipt" value should be "${pr-id}"
    And the user create purchase invoice
    Then user verifies response attribute "docs[0].grand_total" value should be 100
    And get doc from response and save into session
    And user apply work flow
      | api-base-url | ${doc} | Approve |
    Then user verifies response attribute "message.workflow_state" value should be "Approved"
    And get response "message.name" string attribute and store into session "pi-id"
    And user cancel details by frappe desk save cancel api
      | Purchase Invoice | ${pi-id} |
    Then user verifies response attribute "docs[0].docstatus" value should be 2
    And user create record by frappe desk save docs api
      | /frappe/warehouse.json | Save |
    And user generate mr by automation mr settings for wh "Stores"
    And get response "message" string attribute and store into session "mr-id"
    And user apply super flow
      | Material Request | ${mr-id} | Review |
    And user apply super flow with reason
      | Material Request | ${mr-id} | Hold | stock is enough |
    Then user verifies response attribute "message.reason" value should be "stock is enough"
    And user apply power flow
      | Material Request | ${mr-id} | Approve |
    Then user verifies response attribute "message.docstatus" value should be 1
    And user update reason tracker
      | doctype          | name     | values           |
      | Material Request | ${mr-id} | ["urgent order"] |
    And user run server object
      | docs   | /frappe/onboarding.json |
      | method | create_sales_person     |
      | args   | {}                      |
    Then user verifies response attribute "docs[0].doctype" value should be "Sales Person"
    And user set value by frappe client set value api with filters and fieldname
      | Sales Person | Stub Seller | enabled | 0 |
    And user get details by frappe client get api with name
      | Sales Person | Stub Seller |
    Then user verifies response attribute "message.enabled" value should be "0"
    And user closes and opens station "Stores"
    And user closes and opens station "Stores"
    And user retries and get details by frappe client get api with filters
      | Station Operation Log | {"warehouse":"Stores","status":"Closed"} |
    And get response "message.name" string attribute and store into session "closed-log"
    And user get and delete record if available
      | Reason Tracker   | {"reference_name":"${mr-id}"} |
      | Reason Tracker   | ${name}                       |
    And user delete doc type
      | Sales Person | Stub Seller |
    Then response status code should be 202
    And user get details by frappe client get api with filters
      | Sales Person | {"name":"Stub Seller"} |
    Then response status code should be 404

  @mistake
  Scenario: A wrong password is refused
    Given user login to application by api
      | Administrator | wrong |
