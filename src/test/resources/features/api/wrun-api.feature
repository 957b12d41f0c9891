Feature: With-Run sales invoice to remittance flows by API

  Scenario: Catalogue, order, invoices, delivery, payments, cash and remittance
    Given user login to application by api
      | Administrator | admin |
    And user create record by frappe desk save docs api
      | /er/customer.json | Save |
    And user create record by frappe desk save docs api
      | {"doctype":"Item Price","item_code":"PEN","uom":"Nos","price_list_rate":20} | Save |
    And user create record by frappe desk save docs api
      | {"doctype":"Item Price","item_code":"NOTEBOOK","uom":"Nos","price_list_rate":150} | Save |
    And user hit get_catalog api
      | Stub Customer |
    And user get item of price > 100
    And user places order for below data by api
      | Stub Customer | ${item_code} | 2 |
    And user get details by frappe client get api with name
      | Sales Order | ${OrderId} |
    Then user verifies response attribute "message.grand_total" value should be 300
    And user get item data
    And user creates sales invoice by api for below data
      | Stub Customer | ${item_code} | 5 |
    And user assigns sales invoice to DA
      | ${SALES_ORDER_INVOICE_ID} | da@mail.example |
    And user assigns DA for outlet verification
      | Stub Customer | da@mail.example |
    And user makes Sales Invoice OOR by api
      | ${SALES_ORDER_INVOICE_ID} |
    And user modifies the Sales Invoice by api
      | ${SALES_ORDER_INVOICE_ID} | ${item_code} | 3 |
    And user get details by frappe client get api with name
      | Sales Invoice | ${OLD_SALES_ORDER_INVOICE_ID} |
    Then user verifies response attribute "message.status" value should be "Cancelled"
    And user delivers the cash Sales Invoice by api
      | ${SALES_ORDER_INVOICE_ID} |
    And user get details by frappe client get api with name
      | Sales Invoice | ${NEW_SALES_ORDER_INVOICE_ID} |
    Then user verifies response attribute "message.status" value should be "Paid"
    And user verifies response attribute "message.shipping_status" value should be "Delivered"
    And user verifies response attribute "message.outstanding_amount" value should be 0
    And user creates sales invoice by api for below data
      | Stub Customer | ${item_code} | 2 |
    And user delivers the credit Sales Invoice by api
      | ${SALES_ORDER_INVOICE_ID} |
    And user assigns collection task to DA
      | ${SALES_ORDER_INVOICE_ID} | da@mail.example |
    And user create payment entry
      | ${SALES_ORDER_INVOICE_ID} |
    And user get details by frappe client get api with name
      | Sales Invoice | ${SALES_ORDER_INVOICE_ID} |
    Then user verifies response attribute "message.status" value should be "Paid"
    And user creates cash reconciliation for below data
      | da@mail.example | 100 |
    And user creates remittance for below data
      | da@mail.example | 100 |
    And user gets remittance payload
    And user approves remittance
      | Approve |
    Then user verifies response attribute "message.docstatus" value should be 1
    And user get list by frappe client getList api with filters
      | ToDo | {"allocated_to":"da@mail.example"} |
    Then user verifies response attribute "message.name" list values contains "${COLLECTION_TASK_ID}"

  @mistake
  Scenario: An invoice that does not exist cannot go out on road
    Given user login to application by api
      | Administrator | admin |
    And user makes Sales Invoice OOR by api
      | SI-NONE |
